<li><a href="%location%" target="%rt.target%">%title%</a> %description% (%relevance%%%)</li>
