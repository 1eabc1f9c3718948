package ro.prinezo.drivers.datecs.gen3.noarch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

import ro.prinezo.drivers.datecs.gen3.noarch.upperObject.BonResponse;

/**Clasa deprecated
 *
 *
 */
@Deprecated
public class QueResponse implements Serializable {
	
	private HashMap<String, BonResponse> responses= new HashMap<String, BonResponse>();
	
	/**
	 * Set once by getFirstInstance. getInstance returns null until then.
	 */
	public static QueResponse instance;
	
	/**<b>serialVersionUID</b> = <code>-437436069830374583L</code>*/
	protected static final long serialVersionUID = -437436069830374583L;
	
	/**Calea pe disk a fisierului ce contine raspunsurile persistente.*/
	protected String file_path;
	
	/**
	 * Constructorul in care atasam un fisier pentru salvarea 
	 * raspunsurilor si in care citim raspunsurile
	 * gasite in acest fisier.
	 * @param file
	 */
	private QueResponse(String file){
		this.file_path=file;
		responses=readFile();
	}

	/**getSingleton
	 * @param file_path
	 * @return
	 */
	public static synchronized QueResponse getFirstInstance(String file_path) {

		// file_path is used only on the first call. Later calls return the existing instance and
		// ignore the argument.
		if (instance == null){
			instance = new QueResponse(file_path);
		}

		return instance;
		}
	
	public static synchronized QueResponse getInstance() {

		return instance;
	}

	/**
	 * Prin aceasta metoda salvam in memorie si pe disk un raspuns,
	 * sub cheia data.
	 * @param br Raspunsul
	 * @param note Cheia
	 */
	public synchronized void addResponse(BonResponse br,String note) {
			// A second response under the same key replaces the first.
			responses.put(note,br);
			//adaugam pe disk
			writeToFile();

	}

	/**
	 * Each response can be read only once: it is removed and the file is rewritten. An absent key
	 * returns null and still rewrites the file.
	 */
	public synchronized BonResponse getBonResponse(String nrInvoice){
		BonResponse  bon= responses.get(nrInvoice);
		responses.remove(nrInvoice);
		//salvam pe disk
		writeToFile();
		return bon;
	}

	@SuppressWarnings("unchecked")
	private void writeToFile() {
		//find the file to store bonuri on disk
		  FileOutputStream fileinputStream = null;
		  try {
			  fileinputStream = 
				  new FileOutputStream(file_path);
			
			  BufferedOutputStream buffer = 
				  new BufferedOutputStream(fileinputStream);
			  
			  ObjectOutputStream object = 
				  new ObjectOutputStream(buffer);
			  
			  object.writeObject(responses);
			  object.flush();
			  object.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fileinputStream);
		}
	}

	
	/**readFile din disk. Intoarce raspunsurile salvate in fisier.
	 * <p>Daca apare o eroare la citire se intoarce o colectie goala.</p>*/
	@SuppressWarnings("unchecked")
	private HashMap<String, BonResponse> readFile(){
		

		HashMap<String, BonResponse> returnVector;
		 // A missing file raises FileNotFoundException, which is an IOException, so it ends in the
		 // empty map below.
		 FileInputStream fileinputStream = null;
		 try {
			fileinputStream = 
				new FileInputStream(file_path);
			
			BufferedInputStream buffer = 
				new BufferedInputStream(fileinputStream);
			
			ObjectInputStream object = 
				new ObjectInputStream(buffer);
			
			
			returnVector= (HashMap<String, BonResponse>) object.readObject();
			
			object.close();
		} catch (ClassNotFoundException e) {
					 e.printStackTrace();
					 return new HashMap<String, BonResponse>();
		} catch (OptionalDataException e) {
					 e.printStackTrace();
					 return new HashMap<String, BonResponse>();
		} catch (StreamCorruptedException e) {
					 e.printStackTrace();
					 return new HashMap<String, BonResponse>();
		} catch (IOException e) {
					 e.printStackTrace();
					return new HashMap<String, BonResponse>();
			
		} finally {
			IOUtils.closeQuietly(fileinputStream);
		}
		return returnVector;
	}
}
