<p>No documents found for %rt.previous_query%.</p>
