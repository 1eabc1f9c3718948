package ro.ixsanix.ecr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import ro.ixsanix.utils.web.WebServerInterface;
import ro.prinezo.utils.noarch.Logger;

/**
 * Construieste in mod dinamic un obiect de casa de marcat dupa tipul de parametru ce demareaza.
 */
public class EcrFactory {

    /**
     * Properties preloaded here under the exact model string are used instead of reading the file.
     */
    public static Hashtable<String, Properties> launcherProperties = new Hashtable<String, Properties>();

    private static String modelNames[] = {"datecs.Generic", "aclas.Generic", "incotex.Generic", "webxml.Generic",
        "datecs.NativeDP50", "datecs.Fprint", "client.Generic", "sapel.Generic", "total.Generic", "activa.Generic",
        "elcom.Generic", "elcom2.Generic", "orgtech.Generic", "elka.Generic", "partner.Generic",
        "optimus.Generic", "optimus.TangoDrv", "eltrade.Generic", "euro.Generic", "carat.Prima", "mercury.Generic",
        "chd.Generic", "rompos.Generic", "cashprn.Generic", "xkube.Generic", "optima.Generic", "optima.Optikey",
        "datecsgen3.Generic", "datecsgen3.Secondary", "carat.Generic", "datecs.NewMP55", "partner.P200"};

    /**
     * Construieste modelul de casa de marcat dupa parametru.
     *
     * @param model          numele modelului <code>ro.ixsanix.ecr.XXXX</code>
     * @param licenseRequired ce specifica daca trebuie sa fie licentiat modelul.
     * @param webserver      pentru serving html
     * @return o casa de marcat sau <code>null</code> daca modelul lipseste, sau nu s-a reusit crearea
     * @throws RuntimeException
     */
    public static AbstractCashRegister buildEcr(String model, boolean licenseRequired, WebServerInterface webserver) throws RuntimeException {
        if (model == null) {
            return null;
        }

        String className = null;
        String modelImplemented = "";

        // Matching ignores case, but className takes the spelling from modelNames, which is also
        // the class path under ro.ixsanix.ecr.
        for (int i = 0; i < modelNames.length; i++) {
            String modelName = modelNames[i];
            if (modelName.equalsIgnoreCase(model)) {
                className = modelName;
            }
            modelImplemented += modelName + ",";
        }

        // An unknown model is only logged. Class.forName below then fails on a null name, and null
        // is returned.
        if (className == null) {
            Throwable e = new RuntimeException("Modelul cerut nu este disponibil. Va rugam incercati unul dintre : " + modelImplemented);
            Logger.logException("EcrFactory", e);
        }

        Properties conf;
        // This cache is keyed by the model as passed, so the case must match the stored key.
        if ((conf = launcherProperties.get(model)) == null) {
            String propFile = "conf" + File.separator + "ecr" + File.separator + model + ".properties";

            try {
                Properties loaded = new Properties();
                FileInputStream in = new FileInputStream(propFile);
                try {
                    loaded.load(in);
                } finally {
                    in.close();
                }
                conf = loaded;
            } catch (IOException e1) {
                Throwable t = new RuntimeException("Fisierul " + propFile + " este necesar. Contactati suportul tehnic");
                Logger.logException("EcrFactory", t);
                return null;
            }
        }

        String classPath = "ro.ixsanix.ecr";
        AbstractCashRegister cr = null;
        try {
            // Order matters: setWebserver reads the port that buildConfiguration sets, and
            // finishInitialize runs last so subclasses see a fully configured register.
            cr = (AbstractCashRegister) Class.forName(classPath + "." + className).newInstance();
            cr.buildConfiguration(conf);
            cr.setLicenseRequired(licenseRequired);
            cr.setWebserver(webserver);
            cr.finishInitialize();
        } catch (ClassNotFoundException e) {
            Logger.logException("EcrFactory", e);
        } catch (InstantiationException e) {
            Logger.logException("EcrFactory", e);
        } catch (IllegalAccessException e) {
            Logger.logException("EcrFactory", e);
        } catch (RuntimeException e) {
            Logger.logException("EcrFactory", e);
            cr = null;
        }
        return cr;
    }
}
