<ol>
