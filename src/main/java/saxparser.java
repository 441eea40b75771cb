/*
 * SAX handler that takes one question from a quiz XML file. It reads level and topic from the
 * testy element, counts test elements, and captures the pytanie text and odpowiedz texts of the
 * test whose ordinal equals the field test. Answer texts go to the positions given by arr, and the
 * correct answer's shown position goes to poprawnaOdpowiedz.
 */
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class saxparser extends DefaultHandler {

    int mode = 0;//1 - tworzenie pytania
    int arr[];
    
    int poprawnaOdpowiedz;
    String temat = "";
    String poziom = "";
    int odpowiedz = 0;
    /**
     * Counts test elements seen so far; inside the n-th one it equals n, which selects the
     * question, and after the parse it is the total.
     */
    int testsall = 0;
    int test = 0;
    String pytanie;

    public void startDocument() throws SAXException {
    }

    public void startElement(String URI, String localName,
            String name, Attributes atrb) throws SAXException {
        // Restarted at every opening tag, so it holds only the text since the last start tag.
        theValue = new StringBuffer();

        if (name.equals("testy")) {
            for (int i = 0; i < atrb.getLength(); i++) {
                String nazwaAtr = atrb.getQName(i).toLowerCase();
                if (nazwaAtr.equals("temat")) {
                    temat = atrb.getValue(i);
                }
                if (nazwaAtr.equals("poziom")) {
                    poziom = atrb.getValue(i);
                }
            }
        }
        if (name.equals("test")) {
            testsall++;
        }
        if (name.equals("pytanie") && testsall == test) {

            for (int i = 0; i < atrb.getLength(); i++) {
                String nazwaAtr = atrb.getQName(i).toLowerCase();
                // the img attribute is not used
                nazwaAtr.equals("img");
            }
        }
        if ((name.equals("odpowiedz") && testsall == test)) {
            // 1-based count of answers in the selected test; arr has three entries, so three
            // answers are expected.
            odpowiedz++;
            for (int i = 0; i < atrb.getLength(); i++) {
                String nazwaAtr = atrb.getQName(i).toLowerCase();
                // The attribute's presence marks the answer correct whatever its value; with
                // arr={3,1,2} and the second answer correct, poprawnaOdpowiedz becomes 1.
                if (nazwaAtr.equals("poprawna")) {
                poprawnaOdpowiedz=arr[odpowiedz-1];
                    }
                }
            }
        }

    String[] odpowiedzi = new String[3];
    StringBuffer theValue = new StringBuffer();

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (length > 0) {
            theValue.append(ch, start, length);
        }
    }

    public void endElement(String URI, String localName, String qName)
            throws SAXException {


        if (testsall == test) {
            if (qName != null && qName.equals("pytanie")) {
                pytanie = theValue.toString();
            }
            if (qName != null && qName.equals("odpowiedz")) {                          
                // The n-th answer goes to slot arr[n-1]-1; with arr={3,1,2} the first answer lands
                // in odpowiedzi[2].
                if(arr[odpowiedz-1]==1){odpowiedzi[0] = theValue.toString();
                }
                if(arr[odpowiedz-1]==2){odpowiedzi[1] = theValue.toString();
                }
                if(arr[odpowiedz-1]==3){odpowiedzi[2] = theValue.toString();
                }
            }
            
        }
       
    }
    public void endDocument() throws SAXException {
    }
}
