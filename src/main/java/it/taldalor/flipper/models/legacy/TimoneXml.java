/*
 * Holds one edition's descriptor, read from a Timone.xml file. The static fields hold the
 * newspaper code, issue, edition and version, and getFolder joins them into the edition's
 * directory. Each instance keeps the page count and version that loadBaseInfoTimone reads. isPINK
 * and esisteSQLite work from the static fields, so those fields must be set before either is
 * called.
 */
package it.taldalor.flipper.models.legacy;

import android.app.Activity;

import it.taldalor.flipper.models.legacy.pagine.Arrichimento;
import it.taldalor.flipper.models.legacy.pagine.Pagina;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TimoneXml {

    private static String root;
    public static String testata="";
	public static String edizione="";
	public static String issue="";
	public static String versione="";
	public static String pathDB="";
	public static String urlDB="";
	public static String pathDBConfigurazione="";
	
	public boolean isLoaded=false;	
	public String version="0";
		
	public static String pathArrichimenti="";
	
	// abilitazione navbuttons
	public static int navbtns_enable;
	// abilitazione mail
	public static int mail_enable;
	// abilitazione my24
	public static int my24_enable;
	// abilitazione social 
	public static int social_enable;
	// abilitazione stampa
	public static int print_enable;
	
	public Hashtable<Integer,ArrayList<Arrichimento>> arrichimenti;
	
	public int nPagine;
	public int preview_nPagine =0;
	
	private String insertId;
	public TimoneXml() {
		super();
		nPagine = 0;
	}

	public Vector<Pagina> pagine = new Vector<>();
	private static Activity caller;
	
    private String descTestata="";
    private String descrEdizione="";
    private String descrIssue="";
	
	static boolean prepared;	

	/**
	 * Lowercases both sides before comparing, so testata "s24" matches "S24" and returns true.
	 */
	public static boolean isPINK() {
		return (testata.toLowerCase().equals("GDD".toLowerCase()) ||
				testata.toLowerCase().equals("S24".toLowerCase()) ||
				testata.toLowerCase().equals("S99".toLowerCase()) );
	}
	
    /**
     * True only when data_<versione>.db exists in getFolder() and is non-empty, so a zero-byte
     * file counts as absent.
     */
    private boolean esisteSQLite(){
    	File f = new File(getFolder()+"data_"+versione+".db");
    	return f.exists() && f.length() > 0;
    }
    
    /**
     * Joins root, testata, issue and edizione with slashes and adds a trailing slash; for example
     * r, T, 5, E gives r/T/5/E/.
     */
    public static String getFolder(){
    	return root+"/"+testata+"/"+issue+"/"+edizione+"/";
    } 
   
    
    public boolean loadBaseInfoTimone(String Path) { 
    	
	    // Path is concatenated directly, so it must already end with a separator.
	    final String filename = Path+"Timone"+".xml";
	    final File file = new File(filename);
	    if(!file.exists()){
	    	return false;
	    }
	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder db;
		try {
			
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			
			Element tim = (Element)doc.getElementsByTagName("timone").item(0);
			// An error attribute on the timone element marks the file as unusable.
			if(tim.hasAttribute("error"))
				return false;
			
			Element pag = (Element)doc.getElementsByTagName("pagina").item(0);
			this.version = pag.getAttribute("versione");
			// getAttribute returns an empty string when versione is absent, and that case is
			// mapped to "0".
			this.version = version==null || version.isEmpty() ? "0" : version;
			
			// totpgs must be a decimal integer; otherwise Integer.parseInt throws
			// NumberFormatException, which is not among the exceptions caught below.
			this.nPagine = Integer.parseInt(tim.getAttribute("totpgs"));
			return true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    // Reached only after a parser, SAX or I/O exception has been printed.
	    return false;
    }	
    
	
	
}
