package ro.prinezo.licensing.noarch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ro.prinezo.utils.noarch.UtilsNoarch;

public class JsonLicenseVerifier {
    private static final String logPrefix=JsonLicenseVerifier.class.getSimpleName()+" : ";

    public static Vector<String> verifyChecksum(File jsonFile){
        String fileContent;
        LicenseBean licenseBean;
        String calculatedChecksum;
        String checksumFromFile;

        Vector<String> result=new Vector<>();

        if (jsonFile==null ){
            String errorMessage = logPrefix + "File is empty or not readable";
            result.add(errorMessage);
            System.err.println(errorMessage);
            return result;
        }

        if ((fileContent = ExportUtils.readFile(jsonFile)) == null) {
            licenseBean =null;
        }else
            licenseBean = getLicenseBeanFromJson(fileContent);

        if (licenseBean ==null){
            String errorMessage=logPrefix+"Invalid JSON file";
            System.err.println(errorMessage);
            result.add(errorMessage);
            return result;
        }

        StringBuffer fieldsWithOrder = new StringBuffer();
        String generatedStringForChecksum = generateStringForCheckSum(licenseBean, UtilsNoarch.sortFields(LicenseBean.class.getDeclaredFields(), LicenseBean.getOrder()),fieldsWithOrder);

        System.out.println("FieldOrder : "+fieldsWithOrder);
        System.err.println("FieldOrder : "+fieldsWithOrder);

        if (!ExportUtils.correctString(calculatedChecksum = UtilsNoarch.computeChecksum(generatedStringForChecksum))) {
            String errorMessage = logPrefix + "Generated checksum is null or empty!";
            System.err.println(errorMessage);
            result.add(errorMessage);
        }else if (!ExportUtils.correctString(checksumFromFile = licenseBean.getChecksum())) {
            String errorMessage = logPrefix + "Checksum from file is null or empty!";
            System.err.println(errorMessage);
            result.add(errorMessage);
        }else {
            boolean isOK=calculatedChecksum.equals(checksumFromFile);
            if (!isOK) {
                String errorMessage = logPrefix + "Checksum differs : from file = "+checksumFromFile+" , calculated = "+calculatedChecksum;
                System.err.println(errorMessage);
                result.add(errorMessage);
            }
        }
        return result;
    }

    public static LicenseBean getLicenseBeanFromJson(String json) {
        Gson gson;
        LicenseBean rdvLicenseBean = null;
        try {
            gson = new Gson();
            rdvLicenseBean = gson.fromJson(json, LicenseBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return rdvLicenseBean;
    }


    /**
     * Generates a string for checksum, containing the String and Map fields and their contents (except checksum field) in the order of the given fields.
     * It is trimming white spaces from each String field.
     * @param object object for which the checksum is to be generated.
     * @param fields used for generate the checksum
     * @param fieldOrderForChecksum receives the names of the fields used, comma separated
     * @return String for checksum
     */
    public static String generateStringForCheckSum(Object object, Field[] fields,StringBuffer fieldOrderForChecksum) {
        StringBuilder sb = new StringBuilder();
        for (Field field : fields)
        {
            field.setAccessible(true);

            Object value = null;

            try
            {
                value = field.get(object);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }

            if (value != null)
            {
                //	If it's a string, we just append the content
                if (value instanceof String)
                {
                    if (!field.getName().equalsIgnoreCase("checksum")) {
                        fieldOrderForChecksum.append(field.getName()+",");
                        sb.append(((String) value).trim());
                    }
                }else if (value instanceof Map)
                {
                    //	If it's a map
                    Map<String, Object> map = (Map<String, Object>) value;
                    fieldOrderForChecksum.append(field.getName()+",");
                    //	For each entry in the map
                    Iterator it = map.keySet().iterator();
                    while (it.hasNext())
                    {
                        String key = (String) it.next();
                        Object obj = map.get(key);
                        //	If it's a string, we just append the content
                        if (obj instanceof String)
                        {
                            String temp = ((String) obj).trim();
                            sb.append(key);
                            sb.append(temp);
                        }

                        //	If it contains a list as an object
                        if (obj instanceof List && !((List<Map<String, String>>)obj).isEmpty())
                        {
                            //	For each object in the list
                            Iterator listIt = ((List<Map<String, String>>)obj).iterator();
                            while (listIt.hasNext())
                            {
                                Map<String, String> subList = (Map<String, String>) listIt.next();
                                for (String subKey: subList.keySet())
                                {
                                    String temp = subList.get(subKey);
                                    // If we found a key for a null value, we do not put it into checksum
                                    if (temp!=null && !temp.isEmpty())
                                    {
                                        sb.append(subKey);
                                        sb.append(temp);
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
        return sb.toString();
    }
}
