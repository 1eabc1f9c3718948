package ro.ixsanix.utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Timestamp;

import org.xml.sax.Attributes;

import ro.ixsanix.utils.gui.Validators;
import ro.prinezo.utils.noarch.Logger;

public class TextUtils {

    public static String getHexString(short[] b, boolean printSpaces)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            sb.append( Integer.toHexString(b[i]) );
            if (printSpaces)
                sb.append(' ');
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Ex : buf 17, 23, 3, 4, 1 devin : 11 17 3 4 1
     *
     * Deoarece java nu are unsigned bytes, valorile negative sunt tratate ca unsigned
     * (se adauga 256), astfel incat -1 devine FF.
     */
    public static String getHexString(byte[] b, boolean printSpaces)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            short value = b[i];
            if (value < 0) value = (short) (256 + value);
            sb.append( Integer.toHexString(value) );
            if (printSpaces)
                sb.append(' ');
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Scoate aparitiile caracterului c de la inceputul stringului
     */
    public static String trimChar(String line,char c)
    {

        StringBuffer sb=new StringBuffer();
        char[] ch=line.toCharArray();
        boolean spatiuIntalnit=false;
        for(int i=0;i<ch.length;i++)
        {
            if(ch[i]!=c || spatiuIntalnit)
            {     
                spatiuIntalnit=true;
                sb.append(ch[i]);
            }

        }
        return sb.toString();
    }

    public static String escapeForXMLStripQuote(String line) {
        return escapeForXML(line.replaceAll("'", ""));
    }

    public static String escapeForXML(String line) {
        if ( line == null ) line = "";

        line = new String(line);
        line = line.replaceAll("&", "&amp;" );
        line = line.replaceAll("<", "&lt;" );
        line = line.replaceAll(">", "&gt;" );
        line = line.replaceAll("\\\\", "&#92;" );
        line = line.replaceAll("\"", "&quot;" );
        line = line.replaceAll("'", "&apos;" );
        line = line.replaceAll("\\$", "&#36;" );

        // elimina secventele de control GS / ESC
        line = line.replaceAll("\u001DVB\u0000", "");
        line = line.replaceAll("\u001B!\u0001", "");
        line = line.replaceAll("\u001B!\u0010", "");
        line = line.replaceAll("\u001B! ", "");
        line = line.replaceAll("\u001B!0", "");
        line = line.replaceAll("\u001B", "");

        line = line.replaceAll("\0", "");

        return line;
    }

    /**
     * Wrapeaza un text la 80 de caractere / rand ...
     * @param text
     * @return textul, cu un "\n" dupa fiecare bucata de 80 de caractere
     */
    public static String wrapText(String text)
    {
        StringBuffer sb = new StringBuffer();
        int min = 0;
        int max = Math.min(80, text.length());
        String substr = text.substring(min, max);
        while (substr.length() > 0)
        {
            sb.append(substr + "\n");
            min = max;

            max = Math.min(max+80, text.length());           
            substr = text.substring(min, max);
        }


        return sb.toString();

    }


    /**
     * Verifica daca un text se gaseste intr-un fisier
     * @param filename
     * @param searchedText
     * @return true daca textul apare pe cel putin o linie
     */
    public static boolean isTextContainedInFile(String filename, String searchedText)
    {
        LineNumberReader lnr = null;
        boolean linieGasita = false;
        try {
            lnr = new LineNumberReader(new FileReader(filename));
            String tmpString = lnr.readLine();
            while( tmpString != null )
            {
                if ( tmpString.contains(searchedText) )
                    linieGasita = true;
                tmpString = lnr.readLine();
            }
        } catch(IOException ex) {
            Logger.logException("TextUtils", ex);
        }
        finally
        {
            if (lnr != null)
                try {
                    lnr.close();
                } catch (IOException ex) {

                }
        }
        return linieGasita;
    }

    public static String getLinesBetween(String fileName, String startString,
            String endString, boolean includeEndString, boolean includeAll)
    {
        boolean processFile = false;

        processFile = isTextContainedInFile(fileName, startString);

        if ( processFile == false && includeAll == false) return "";

        boolean takeLine = processFile == false;

        StringBuffer alBuffer = new StringBuffer();

        LineNumberReader lnr = null;
        try
        {
            lnr = new LineNumberReader(new FileReader(fileName));

            String tmpString = lnr.readLine();

            while( tmpString != null )
            {
                if (takeLine)
                {
                    if (tmpString.contains(endString))
                    {
                        if (includeEndString) {
                            alBuffer.append(tmpString);
                            alBuffer.append('\n');
                        }

                        break;
                    }

                    alBuffer.append(tmpString);
                    alBuffer.append('\n');
                } else
                {
                    if ( tmpString.contains(startString))
                    {
                        takeLine = true;
                    }
                }

                tmpString = lnr.readLine();
            }
            lnr.close();
        }
        catch(IOException ex)
        {
            Logger.logException("TextUtils", ex);
        }
        finally
        {
            if (lnr != null)
                try {
                    lnr.close();
                } catch (IOException ex) {

                }
        }
        return alBuffer.toString();
    }

    public static void dumpToXml(Object object, StringBuffer sb,
            String xmlTag, String elementId)
            throws IllegalAccessException
    {
        Class<?> cls = object.getClass();

        sb.append("<"+xmlTag);

        sb.append(" " + elementId);

        sb.append(" classname=\"" + cls.getName() + "\"");
        appendFields(object, cls, sb);

        sb.append("/>\n");
    }

    private static void appendFields(Object object, Class<?> cls, StringBuffer sb) throws IllegalAccessException 
    {
        //fac recursivitatea pt super clase
        Class<?> superClass = cls.getSuperclass();
        if ( superClass != Object.class)
        {
            appendFields(object, superClass, sb);
        }

        Field[] fields = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {           
            fields[i].setAccessible(true);
            sb.append(" " +fields[i].getName());
            sb.append("=\"");
            try {
                Object fieldObj = fields[i].get(object);
                if (fieldObj != null)
                {
                    Class<?> clazz = fieldObj.getClass();

                    //stiu ca e ciudat asa, da asa e
                    if (clazz.isPrimitive() || clazz == Long.class
                            || clazz == Integer.class || clazz == Boolean.class
                            || clazz == Short.class || clazz == Byte.class
                            || clazz == Double.class || clazz == Float.class)
                        sb.append(fieldObj);

                    if (fieldObj.getClass() == String.class)
                    {
                        sb.append(escapeForXML((String)fieldObj));
                    }

                    if (fieldObj.getClass() == Timestamp.class)
                    {
                        Timestamp ts = (Timestamp)fieldObj;
                        sb.append(ts.getTime());
                    }

                    if (fieldObj.getClass() == Date.class || fieldObj.getClass() == java.util.Date.class)
                    {
                        java.util.Date date = (java.util.Date)fieldObj;
                        sb.append(date.getTime());
                    }

                }
            } catch (IllegalAccessException ex) {
                throw ex;
            }
            sb.append("\"");
        }
    }

    /**
     * Incarca atribute intr-un obiect, folosind metodele set.
     *
     * @param object - obiectul care se incarca
     * @param atts
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     */
    public static void loadAttributesBySetters(Object object, Attributes atts) throws IllegalAccessException, InvocationTargetException 
    {
        if (object == null) return;

        Class<?> cls = object.getClass();        

        Method[] methods = cls.getMethods();
        for (int i=0;i<methods.length;i++)
        {
            Method m = methods[i];

            if(isSetter(m))
            {
                String methodName = m.getName();               
                String attributeKey = methodName.substring(4, methodName.length());

                Character firstChar = methodName.charAt(3);

                attributeKey = firstChar.toString().toLowerCase() +
                        attributeKey;

                String value = atts.getValue(attributeKey);

                Class<?> parameterClass = m.getParameterTypes()[0];
                if (parameterClass == double.class)
                {
                    Double d = 0D;
                    if (Validators.correctDouble(value))
                    {
                        d = Utils.parseDouble(value); 
                    }
                    m.invoke(object, d);
                } else
                    if (parameterClass == int.class)
                    {
                        Integer i2 = 0;
                        if (Validators.correctInteger(value))
                            i2 = Integer.parseInt(value);
                        m.invoke(object, i2);
                    } else
                        if (parameterClass == boolean.class)
                        {
                            Boolean b = false;
                            if (Validators.correctBoolean(value))
                                b = Boolean.parseBoolean(value);
                            m.invoke(object, b);
                        } else
                            if (parameterClass == Timestamp.class)
                            {
                                if (Validators.correctBigInteger(value))
                                {
                                    Long l = Long.parseLong(value);
                                    Timestamp timestamp = new Timestamp(l);
                                    m.invoke(object, timestamp);
                                }
                            } else
                                if (parameterClass == java.util.Date.class)
                                {
                                    if (Validators.correctBigInteger(value))
                                    {
                                        Long l = Long.parseLong(value);
                                        java.util.Date date = new java.util.Date(l);
                                        m.invoke(object, date);
                                    }
                                } else
                                if (parameterClass.isAssignableFrom(String.class))
                                {
                                    m.invoke(object, value);
                                }
            }           
        }       
    }

    public static void printGettersSetters(Class<?> object)
    {
        Method[] methods = object.getMethods();

        for (int i=0;i<methods.length;i++)
        {
            Method m = methods[i];
            if (isGetter(m))
            {
                System.out.println("getter: " + m);
            }
            if (isSetter(m))
            {
                System.out.println("setter: " + m);
            }
        }

    }


    /**
     * Verifica daca metoda e un getter: incepe cu "get", nu are parametri si intoarce ceva
     * @param method
     * @return true daca e getter
     */
    public static boolean isGetter(Method method)
    {        
        if(!method.getName().startsWith("get"))      { return false;}
        if(method.getParameterTypes().length != 0)   { return false;}  
        if(void.class.equals(method.getReturnType())){ return false;}

        return true;
    }

    public static boolean isSetter(Method method)
    {
        if(!method.getName().startsWith("set"))      { return false;}
        if(method.getParameterTypes().length != 1)   { return false;}

        return true;
    }

    /**
     * Pt afisarea continutului unui obiect
     * @param object
     * @return continutul obiectului, ca text
     */
    public static String dump(Object object)
    {
        StringBuffer sb = new StringBuffer();

        Class<?> cls = object.getClass();
        if ( cls.isArray() )
        {
            sb.append("Array: ");
            sb.append("[");

            for (int i=0;i<Array.getLength(object);++i)
            {
                Object o2 = Array.get(object, i);
                if (o2 == null || o2.getClass().isPrimitive() || o2.getClass() == Long.class ||
                        o2.getClass() == Integer.class || o2.getClass() == Boolean.class
                        || o2.getClass() == String.class || o2.getClass() == Short.class
                        || o2.getClass() == Byte.class || o2.getClass() == Double.class
                        || o2.getClass() == Float.class || o2.getClass() == Character.class
                        || o2 instanceof Enum)
                {
                    sb.append( o2 );
                    if (i < Array.getLength(object) - 1 ) {
                        sb.append(",");
                    }
                } else {
                    sb.append(dump(o2));
                }
            }
            sb.append("]\n");            
        } else
        {
            sb.append("Class: " + cls.getName());
            sb.append("{\n");
            //fac recursivitatea pt super clase
            while (cls != null)
            {                
                Field[] fields = cls.getDeclaredFields();

                for (int i = 0; i < fields.length; i++)
                {
                    fields[i].setAccessible(true);
                    sb.append(fields[i].getName());

                    sb.append("=");
                    try {
                        Object fieldObj = fields[i].get(object);
                        if (fieldObj != null)
                        {
                            // tipurile simple se afiseaza direct, restul recursiv
                            if (fieldObj.getClass().isPrimitive() || fieldObj.getClass() == Long.class
                                    || fieldObj.getClass() == String.class || fieldObj.getClass() == Integer.class
                                    || fieldObj.getClass() == Boolean.class || fieldObj.getClass() == Short.class
                                    || fieldObj.getClass() == Byte.class || fieldObj.getClass() == Double.class
                                    || fieldObj.getClass() == Float.class || fieldObj.getClass() == Character.class
                                    || fieldObj instanceof Enum) {
                                sb.append(fieldObj);
                            } else {
                                sb.append(dump(fieldObj));
                            }
                        }
                    } catch (IllegalAccessException ex) {
                        sb.append(ex.getMessage());
                    }

                    sb.append("\n");
                }
                cls = cls.getSuperclass();
            }
            sb.append("}\n");
        }

        return sb.toString();
    }

}
