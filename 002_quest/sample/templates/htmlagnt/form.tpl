<form name="search">
<input type="text" name="query" value="%rt.previous_query%">
<select name="collection"><option value="1" %rt.collection1.selected%>1</option><option value="2" %rt.collection2.selected%>2</option></select>
<input type="submit" value="Search">
</form>
