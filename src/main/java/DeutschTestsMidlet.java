/*
 * Runs a German quiz on a MIDP phone, with three screens: a start form with information, a list of
 * 21 tests read from bundled XML resources, and one form per question. commandAction is the single
 * listener for every screen and routes on which Displayable and which Command fired. showTest
 * builds each question form by shuffling the three answer positions and then parsing the chosen
 * test file with saxparser. Percent scores live in the results array and are persisted in the
 * "Results" record store, one record per list entry. The scores are loaded in startApp, which also
 * creates every Command and so must run before any command is handled.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DeutschTestsMidlet extends MIDlet implements CommandListener {

    private Display display;
    private Form form;
    private StringItem websiteItem;
    private StringItem demoInfoItem;
    private Command exitCommand, ok, fertig, zurueck,chooseTest;
    private List list;
    /**
     * Number of test elements in the current XML file, i.e. the questions in the running quiz; the
     * last question is reached when testid equals it.
     */
    int testsall; //do testow all
    private StringItem stufe;
    private StringItem aufgabe;
    private StringItem frage;
    private ChoiceGroup chGroup1 = new ChoiceGroup("Bitte die Antwort wählen:", ChoiceGroup.EXCLUSIVE);
    /**
     * 1-based position in chGroup1 where the correct answer is shown, compared against
     * getSelectedIndex()+1.
     */
    int poprawnaOdpowiedz;
    int testid;
    /**
     * Permutation of 1..3 where arr[j] is the display position of the (j+1)-th answer in the XML;
     * replaced on every showTest call.
     */
    int arr[] = new int[3];
    saxparser parser;
   InputStream inputStream;

    /**
     * file arrives as the 0-based list index and is incremented because resources are numbered
     * from t1; test is the 1-based question number, and the whole file is parsed on each call so
     * testsall is refreshed every time.
     */
    private void showTest(int file, int test) {
    	file++;
    	testid=test;
    	arr[0] = 1;
        arr[1] = 2;
        arr[2] = 3;
                
                Random generator = new Random();
    		    int n = 3;

    		    int[] p = arr, z = new int[n];
    		    // Moves a random element of the unchosen prefix p[0..i-1] into z[i-1], then fills
    		    // its slot with the last unchosen value; p aliases arr, so the old array is
    		    // consumed before arr is replaced by z. With draws k=0,1,0: z[2]=1 and p becomes
    		    // {3,2,3}, then z[1]=2, then z[0]=3, giving arr={3,2,1}.
    		    for (int i = n; i > 0; i--)
    		    {
    		        int k = generator.nextInt(i);
    		        System.out.println("p+ " +k);
    		         z[i-1] = p[k];
    		         System.out.println("z+ " +p[k]);
    		         p[k] = p[i-1];
    		         
    		    }
    		    arr=z;
    	
        try {
        	
            inputStream = getClass().getResourceAsStream("xml/t" + file + ".xml");
            
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            spf.setValidating(true);
            parser = new saxparser();
           
            // arr and test must be set before parse, because the handler reads arr while it
            // collects the answers of the selected question.
            parser.mode=1;
            parser.arr=arr;
            parser.test=test;
            sp.parse(inputStream, parser);
            inputStream.close();
            poprawnaOdpowiedz = parser.poprawnaOdpowiedz;
         
             testsall = parser.testsall;
             // An Item can belong to only one Form, so chGroup1 is emptied and the old form
             // releases all its items before the new form takes them; appending chGroup1 while the
             // old form still owns it would throw.
             chGroup1.deleteAll();
             form.deleteAll();
             form = new Form(null, new Item[]{});
             stufe = new StringItem("Stufe", parser.poziom + " / " + parser.temat);
       
             aufgabe = new StringItem("Aufgabe", "Aufgabe Nr. " + test + "/" + parser.testsall);
             
             frage = new StringItem("Frage", parser.pytanie);
             chGroup1.setFitPolicy(Choice.TEXT_WRAP_ON);
             // Slots are appended in order 0..2, and the parser has already placed the shuffled
             // texts into those slots.
             chGroup1.append(parser.odpowiedzi[0], null);
             chGroup1.append(parser.odpowiedzi[1], null);
             chGroup1.append(parser.odpowiedzi[2], null);
     

             // add controls to the form
             
             form.append(stufe);
             form.append(aufgabe);
             form.append(frage);
             form.append(chGroup1);
             form.addCommand(fertig);
             form.addCommand(zurueck);
             form.setCommandListener(this);
             display = Display.getDisplay(this);
             display.setCurrent(form);
             display.setCurrentItem(chGroup1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Percentage per list index; entry i is mirrored in record i+1. It holds 23 entries although
     * the list shows 21.
     */
    int results[] = new int[23];
    /**
     * Correct answers in the current run; reset whenever the list is rebuilt.
     */
    int result = 0;
    /**
     * True while the solution is on screen after a wrong answer; the next Fertig then moves on
     * without scoring.
     */
    boolean falsch=false;
          
    /**
     * Last chosen list entry, restored as the selection when the list is rebuilt.
     */
    int selectedindex=0;
    
    StringItem emailItem;
    /**
     * Routes list commands, then the form's Fertig, then the shared Exit and ok/zurueck handling
     * that rebuilds the list. After the last question the quiz branch sets command to ok, so the
     * list rebuild runs within the same call.
     */
    public void commandAction(Command command, Displayable displayable) {

        if (displayable == this.list) {


            if (command == exitCommand) {
                System.out.println("exit");
                exitMIDlet();
            }
        	
        	if(command==chooseTest){
        		selectedindex=list.getSelectedIndex();
        		// Only entries 0, 7 and 17 (files t1, t8, t18) are playable; the others show an
        		// alert that stays until the user dismisses it.
        		if(selectedindex!=0 && selectedindex!=7 && selectedindex!=17 )
        		{
        			 Alert myAlert = new Alert( "Achtung!",
						      "Nur in Vollversion verfügbar!",
						        null,
						        AlertType.INFO );
						    myAlert.setTimeout(Alert.FOREVER);
						    display = Display.getDisplay(this);
						    display.setCurrent(myAlert);
        			
        		}
        		else{     		
        		
                showTest(list.getSelectedIndex(), 1);
                
        		}
            }
        	
        }
      
        if (displayable == this.form) {

            if (command == fertig) {//jezeli kliknięta została odpowiedź
            
            	// An EXCLUSIVE group that has items always has one selected, so index+1 ranges
            	// over 1..3, as poprawnaOdpowiedz does.
            	if (chGroup1.getSelectedIndex() + 1 == poprawnaOdpowiedz) {

            		    
                result++;
                if (testid == testsall) {//koniec,zlicz punkty
                	// Integer percentage, e.g. 7 correct of 20 gives 700/20 = 35. It is kept in
                	// memory and saved as decimal text in record index+1, overwriting a record
                	// that startApp created.
                	results[list.getSelectedIndex()]=(result * 100 / testsall);
                    RecordStore rs = null;
                    try {
                        
                            rs = RecordStore.openRecordStore("Results", true);
                            System.out.println("reco: " + rs.getNumRecords());
                                   byte[] data = ((result * 100 / testsall) + "").getBytes();
                                   rs.setRecord(list.getSelectedIndex()+1, data, 0, data.length);
                                rs.closeRecordStore();
                       
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Closes the store on failure; any error from that close is ignored.
                        if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) { }
                    }
                    command = ok;
                } else {
     
                	// The pre-increment keeps testid equal to the question now shown.
                	showTest(list.getSelectedIndex(),++testid);
                }

            }else if(falsch==true){
            	
            	// Second Fertig after a wrong answer: no point is added, and the quiz either ends
            	// or advances as above.
            	falsch=false;
                if (testid == testsall) {
                	results[list.getSelectedIndex()]=(result * 100 / testsall);
                    RecordStore rs = null;
                    try {
                        
                            rs = RecordStore.openRecordStore("Results", true);
                            System.out.println("reco: " + rs.getNumRecords());
                                   byte[] data = ((result * 100 / testsall) + "").getBytes();
                                   rs.setRecord(list.getSelectedIndex()+1, data, 0, data.length);
                                rs.closeRecordStore();
                       
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) { }
                    }
                    
                    System.out.println("result "+results[list.getSelectedIndex()]);
                    command = ok;
                } else {
     
                	showTest(list.getSelectedIndex(),++testid);
                }
            }
            	
            else{//jezeli kliknięta została zła odpowiedź
            	System.out.println("zla"+(chGroup1.getSelectedIndex() +1 )+" "+ poprawnaOdpowiedz);
            	// Item 3 is chGroup1, after stufe, aufgabe and frage. Removing it stops a further
            	// choice, yet its selection stays readable for the Falsch line; Richtig subtracts
            	// 1 because poprawnaOdpowiedz is 1-based.
            	form.delete(3);
            	form.append(new StringItem("Richtig:",parser.odpowiedzi[poprawnaOdpowiedz-1]));           	
            	form.append(new StringItem("Falsch:",parser.odpowiedzi[chGroup1.getSelectedIndex()]));
            	falsch=true;
            
            }
        }

          if (command == exitCommand) {
                System.out.println("exit");
                exitMIDlet();
            }
            
            // ok comes from the start form or from finishing a quiz, zurueck from a question form;
            // the list is recreated each time so its labels show the current percentages.
            if(command==ok || command==zurueck){
        		list = new List("Wählen Sie einen Test aus der Liste:",Choice.EXCLUSIVE);
        		list.setCommandListener(this);
        		list.addCommand(chooseTest);
        		list.addCommand(exitCommand);  
        		
        		result=0;
        		falsch=false;
        		 try {
        			 Image image =  Image.createImage("/icon.png");
        			 
        			// Each file t1..t21 is parsed only to read the poziom and temat attributes for
        			// its label; parser.test stays 0.
        			for (int i = 1; i < 22; i++) {
                        
        				inputStream = getClass().getResourceAsStream("xml/t" + i + ".xml");

        	            SAXParserFactory spf = SAXParserFactory.newInstance();
        	            SAXParser sp = spf.newSAXParser();
        	            spf.setValidating(true);
        	            saxparser parser;
        	            sp.parse(inputStream, parser = new saxparser());
        	            inputStream.close();
        	            
        			     String res=results[i-1]+"%"; 
        			     // i is 1-based here, so 1, 8 and 18 match list indexes 0, 7 and 17 in the
        			     // choice check.
        			     if(i!=1 && i!=8 && i!=18)
        			     {
        			    	  res="[Nur in Vollversion]";
        			     }
        			     list.append(parser.poziom + " " + parser.temat + " " + res, image);
        	        }
           
        			// display was already obtained in startApp.
        			list.setSelectedIndex(selectedindex, true);
        			
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
        		display.setCurrent(list);       		  
        	}
        }
 
    }



    /**
     * Builds the info form, loads the saved scores and creates every Command used by the other
     * screens.
     */
    public void startApp() {

        // Infos
        websiteItem = new StringItem("Webseite", "http://sprachquiz.example");
        emailItem = new StringItem("E-mail", "kontakt@sprachquiz.example");

        // Information
        demoInfoItem = new StringItem("DeutschTests Demo Version", "Unsere DeutschTests - App soll Ihnen einen Eindruck geben, wie gut Ihre Deutschkenntnisse sind.\u00a0Alle Tests sind in drei Schwierigkeitsstufen (A1/A2, B1/B2, C1/C2) gegliedert, die sich nach dem Gemeinsamen Europäischen Referenzrahmen für Sprachen richten. Jeder Test besteht aus 20-30 Fragen und gibt Ihnen Auskunft, wie gut Sie die deutschen Wörter verstehen und wie gut Sie in Grammatik sind. Testen Sie Ihre Grammatikkenntnisse und verbessern den Wortschatz in Deutsch!\r\nLernen Sie mit Spaß mit unseren deutschen Sprachtests!");

        form = new Form(null, new Item[]{demoInfoItem, websiteItem,emailItem});
        form.setCommandListener(this);
     
	     RecordStore rs = null;
	     try {
	          rs = RecordStore.openRecordStore("Results", true);
	          // Records 1..23 each hold one score as decimal text, read back into results[i] from
	          // record i+1.
	          if(rs.getNumRecords()>0){
	        	  for(int i=0;i<results.length;i++){
	        		  byte[] b=rs.getRecord(i+1);
	        		  results[i]=Integer.parseInt(new String(b,0,b.length));
	        	  }      		                                    
	          }            
	          else{    
	        	  // First run: creates 23 "0" records so later setRecord calls by id have a record
	        	  // to overwrite; this relies on a new store numbering records from 1.
	        	  for(int i=0;i<results.length;i++){
		          byte data[] = "0".getBytes();
		          System.out.println(i);
		          rs.addRecord(data, 0, data.length); 
		          results[i]=0; 
	              } 	                    
	          System.out.println("reco: " + rs.getNumRecords());
	          }
	          rs.closeRecordStore();
	      } catch (Exception ex) {
	          ex.printStackTrace();
	          if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) { }
	          // On any error, every score falls back to 0.
	          for(int i=0;i<results.length;i++){
	        	  results[i]=0;}
	      }

        // ok goes on the start form; fertig and zurueck are attached to question forms in
        // showTest, and chooseTest to the list.
        ok = new Command("Test starten", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 6);
       
        form.addCommand(ok);
        fertig = new Command("Fertig", Command.OK, 1);
        zurueck = new Command("Zurück", Command.EXIT, 2);     
        chooseTest = new Command("Test starten", Command.ITEM, 4);
   
        form.addCommand(exitCommand);
         display = Display.getDisplay(this);
        display.setCurrent(form);

        }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exitMIDlet() {
        // Clears the screen before notifyDestroyed; destroyApp is empty, so nothing else is
        // released.
        display.setCurrent(null);
        notifyDestroyed();
    }

   
}
