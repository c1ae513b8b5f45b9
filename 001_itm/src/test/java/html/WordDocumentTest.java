/*
 * Checks that a WordDocument keeps the first word table it is given, and that Tag.lookup resolves
 * registered names, sends unknown ones to UNKNOWN and gives each known tag its own id.
 */
package html;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import word.WordHashtable;

public class WordDocumentTest {

	@Test
	public void keepsItsFirstWordTable() {
		WordDocument doc = new WordDocument();
		WordHashtable first = new WordHashtable();
		first.put("search", Integer.valueOf(2));
		doc.setWords(first);
		// The second, empty table must not replace the first, so the count stored under "search"
		// is still there.
		doc.setWords(new WordHashtable());
		assertSame(first, doc.getWordTable());
		assertEquals(Integer.valueOf(2), doc.getWordTable().get("search"));
	}

	@Test
	public void tagTableFindsRegisteredTags() {
		Tag title = Tag.lookup("title");
		assertEquals(Tag.TITLE, title.id);
		assertTrue(title.hasEndTag && title.breaks);
		assertEquals(Tag.UNKNOWN, Tag.lookup("blah").id);
		// each known tag has an id of its own
		Set<Short> ids = new HashSet<>();
		for (Object o : Tag.tagHashTable.values()) {
			Tag t = (Tag) o;
			// Entries whose id is UNKNOWN are exempt; for any other entry, Set.add returns false
			// on an id already seen, which fails the check and names that tag.
			assertTrue(t.name + " shares its id " + t.id, t.id == Tag.UNKNOWN || ids.add(t.id));
		}
	}
}
