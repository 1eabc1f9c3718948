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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * Implementarea coadei de bonuri astfel incat ele sa fie
 * persistente la o eventuala cadere a sistemului.
 * <p>Pattern-ul de salvare a bonurilor va fi urmatorul:
 * <li>Atunci cand salvam bonul vom face mai intri salvarea in memorie
 * iar dupa aceea vom salva vectorul care contine toate bonurile pe disk
 * </li><br>
 * <li>Vom implementa interfata {@link Serializable} astfel incat ea
 * sa permita subclaselor sa fie stocate mai departe de acest vector.
 * Bineinteles metoda readFile va citi din fisier un vector cu obiectele 
 * salvate in el.</li>
 */

public class QueBoonAbstract implements Serializable {
	
	/**
	 * In-memory copy of the queue. Every mutating method rewrites the whole vector to file_path,
	 * so after a successful write the file mirrors this vector.
	 */
	protected Vector queBonVector = new Vector();
	
	/**<b>serialVersionUID</b> = 2872825453895697865L*/
	protected static final long serialVersionUID = 2872825453895697865L;
	
	/**Calea pe disk a fisierului ce contine coada persistenta.*/
	protected String file_path;
	
	/**
	 * Constructorul in care atasam un fisier pentru salvarea cozii 
	 * persistente si in care reasam in vectorul de coada bonurile
	 * gasite in acest fisier.
	 */
	public QueBoonAbstract(String file_path){
		this.file_path=file_path;
		// A missing or unreadable file gives an empty queue instead of an error. The next write
		// then replaces that file.
		queBonVector=readFile();
	}

	/**
	 * Prin aceasta metoda salvam pe disk in hdd si memorie interna un 
	 * bon care va putea fi luat ulterior de un thread care va realiza
	 * conexiunea cu imprimanat fiscala.<br>
	 * Trebuie impletemta interfata clasa cu {@link Serializable}.
	 */
	public synchronized void addBon(Object toSave) {
			//adaugam in memorie
			queBonVector.add(toSave);

			//adaugam pe disk
			writeToFile();

	}

	/**
	 * Prin aceasta metoda salvam pe disk in hdd si memorie interna un 
	 * bon care va putea fi luat ulterior de un thread care va realiza
	 * conexiunea cu imprimanat fiscala.<br>
	 * Trebuie impletemta interfata clasa cu {@link Serializable}.<br>
	 * Se poata salva la/din pozitia index
	 */
	public synchronized void addBon(Object toSave, int index) {
	
			// Throws IndexOutOfBoundsException if index is negative or larger than the size. In
			// that case the file is not rewritten.
			queBonVector.add(index,toSave);


			//adaugam pe disk
			writeToFile();

	}

	public synchronized void removeBon(Object toRemove){
		
			// Removes the first element that equals toRemove. If nothing matches, the file is
			// still rewritten.
			queBonVector.remove(toRemove);

			//salvam pe disk
			writeToFile();

	}

	
	public synchronized void removeAllBon(){
	
			queBonVector.removeAllElements();

			//salvam pe disk
			writeToFile();

	}
	
	/**
	 * Returns the oldest entry without removing it. The caller must call removeBon after handling
	 * it, or the same entry comes back again. Returns null on an empty queue.
	 */
	public synchronized Object getBon(){
	
			if(queBonVector.size()>0)
				return queBonVector.get(0);
			
			return null;

	}
	
	public synchronized int getQueBoonSize(){
		return queBonVector.size();
	}
	
	/**
	 * Salveaza pe disk coada din memorie.
	 */
	public synchronized void syncMemoryQueueToDisk(){
		writeToFile();
	}
	
	/**
	 * Scrierea pe disk.
	 * <p>Vectorul este salvat printr-o serializare obisnuita.</p>
	 */
	@SuppressWarnings("unchecked")
	private void writeToFile() {
		//find the file to store bonuri on disk
		FileOutputStream fileinputStream = null;
		  try {
			  fileinputStream = 
				  new FileOutputStream(file_path + ".tmp");
			
			  BufferedOutputStream buffer = 
				  new BufferedOutputStream(fileinputStream);
			  
			  ObjectOutputStream object = 
				  new ObjectOutputStream(buffer);
			  
			  // Every element must be Serializable, or writeObject throws. The error is only
			  // printed, and the change stays in memory only: the file is replaced only by a
			  // complete write, so it keeps the last queue written.
			  object.writeObject(queBonVector);
			  object.flush();
			  object.close();
			  Files.move(Paths.get(file_path + ".tmp"), Paths.get(file_path), StandardCopyOption.REPLACE_EXISTING);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fileinputStream);
		}
	}
	
	/**readFile din disk. Intoarce vectorul salvat in fisier.
	 * <p>Daca fisierul lipseste sau apare o eroare la deserializare
	 * se intoarce un vector gol.</p>*/
	private Vector readFile(){
		
		Vector returnVector;
		FileInputStream fileinputStream = null;
		 try {
			fileinputStream = 
				new FileInputStream(file_path);
			
			BufferedInputStream buffer = 
				new BufferedInputStream(fileinputStream);
			
			ObjectInputStream object = 
				new ObjectInputStream(buffer);
			
			returnVector= (Vector)object.readObject();
			object.close();
		} catch (FileNotFoundException e) {
						return new Vector();
		} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return new Vector();
		} catch (OptionalDataException e) {
					e.printStackTrace();
					return new Vector();
		} catch (StreamCorruptedException e) {
					e.printStackTrace();
					return new Vector();
		} catch (IOException e) {
					e.printStackTrace();
					return new Vector();
				
		} finally {
			IOUtils.closeQuietly(fileinputStream);
		}
		return returnVector;
	}
}
