package moral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Helper class for private or package friend class of external modules.
final class CPluggedInFunctionRegister {
  /**
   * targetClassName must declare a static register(String, Object), because invoke is given a null
   * receiver. pluggedInClassName needs a public no-argument constructor. Every failure is only
   * logged at debug level and the method returns normally, so a missing plug-in is quietly
   * skipped.
   */
  static void register(String targetClassName, String interfaceName, String pluggedInClassName) {
    try {
      // Obtain class using class name via reflection for the function's register function.
      final Class reflectedServiceBuilderClass = Class.forName(targetClassName);
      // Obtain method using reflection with argument class type(String, Object) for the function's register function.
      final Method factoryRegisterMethod = reflectedServiceBuilderClass.getDeclaredMethod("register", String.class, Object.class);

      // Obtain class using class name via reflection to pass the function' class object for the function's register function.
      final Class pluggedInClass = Class.forName(pluggedInClassName);
      // Using pluggedInClass, create object.
      final Object pluggedInObject = pluggedInClass.newInstance();

      // Call register method.
      factoryRegisterMethod.invoke(null, interfaceName, pluggedInObject);

      CLog.i(pluggedInClassName + " registered to " + targetClassName + ".");
    } catch (ClassNotFoundException e) {
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    catch (IllegalAccessException e) {
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    catch (ClassCastException e) {
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    catch (IllegalArgumentException e) {
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    catch (InvocationTargetException e) {
      // An exception thrown inside the target's register method arrives here wrapped, and only the
      // wrapper's message is logged.
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    catch (NoSuchMethodException e) {
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    catch (InstantiationException e) {
      CLog.d(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    }


  /**
   * The hidden constructor for class to be utility class.
   */
  private CPluggedInFunctionRegister() {}
  }
