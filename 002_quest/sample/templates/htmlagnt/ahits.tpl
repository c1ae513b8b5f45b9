</ol>
<p>Documents found: %rt.hit_count%</p>
