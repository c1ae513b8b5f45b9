<h2>Search</h2>
