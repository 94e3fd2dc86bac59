<html>
<body>
<h3>What's new</h3>
<p>Three cats to draw now: <a href="/draw/1">Cats</a></p>
<p>A new set of dogs: <a href="/draw/2">Dogs</a></p>
<p>Colour your drawings: <a href="app:com.example.coloring">Coloring</a></p>
</body>
</html>
