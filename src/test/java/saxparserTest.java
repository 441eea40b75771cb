/*
 * Feeds one test element through saxparser with a preset shuffle and checks that text containing
 * an entity comes out in one piece, that each answer lands in its shuffled slot and that the right
 * answer's slot is recorded.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class saxparserTest {

    @Test
    public void textWithEntitiesComesOutWholeInItsShuffledSlot() throws Exception {
        String xml = "<testy poziom=\"B1/B2\" temat=\"Test\"><test>"
                + "<pytanie>Tom &amp; Jerry ___ Freunde.</pytanie>"
                + "<odpowiedz>ist</odpowiedz>"
                + "<odpowiedz poprawna=\"1\">sind &amp; bleiben</odpowiedz>"
                + "<odpowiedz>bin</odpowiedz></test></testy>";
        saxparser parser = new saxparser();
        // Answer k in document order lands in slot arr[k-1]-1: "ist" goes to slot 2, "sind &
        // bleiben" to 0 and "bin" to 1.
        parser.arr = new int[]{3, 1, 2};
        parser.test = 1;
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), parser);
        assertEquals("Tom & Jerry ___ Freunde.", parser.pytanie);
        // The right answer landed in slot 0, recorded here as 1.
        assertEquals(1, parser.poprawnaOdpowiedz);
        assertEquals("sind & bleiben", parser.odpowiedzi[0]);
        assertEquals("bin", parser.odpowiedzi[1]);
        assertEquals("ist", parser.odpowiedzi[2]);
    }
}
