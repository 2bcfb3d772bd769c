/*
 * Frame that can ask to stay above other windows. It calls setAlwaysOnTop through reflection, so
 * this class compiles and loads on runtimes that do not have that method.
 */
package ve.com.megasoft.universal.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


public class GenericFrame extends JFrame {
    private static final long serialVersionUID = 6427186967136271031L;

    private static final Logger log =
            LogManager.getLogger(GenericFrame.class);


    public GenericFrame() {
        log.info("constructor");
    }

    public void setOnTop(final boolean booleanValue) {
        String version = System.getProperty("java.version");
        if (log.isDebugEnabled()) {
            log.debug("version:"+version);
        }
        // On runtimes whose version string contains "1.4." the request is ignored.
        if (version.indexOf("1.4.") != -1) {
        } else {
            try {
                // getMethod searches the runtime class and its superclasses for the public method.
                // Any reflection failure is logged, and the frame's stacking is left unchanged.
                Method method = getClass()
                    .getMethod("setAlwaysOnTop",
                               new Class[]{boolean.class });
                method.invoke(this, new Object[]{new Boolean(booleanValue)});

            } catch (NoSuchMethodException e) {
                log.fatal("error", e);
            } catch (IllegalArgumentException e) {
                log.fatal("error", e);
            } catch (IllegalAccessException e) {
                log.fatal("error", e);
            } catch (InvocationTargetException e) {
                log.fatal("error", e);
            }
        }
    }
}
