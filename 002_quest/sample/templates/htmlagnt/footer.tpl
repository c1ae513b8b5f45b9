<p>End of search results.</p>
