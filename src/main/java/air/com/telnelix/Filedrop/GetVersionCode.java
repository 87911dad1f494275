package air.com.telnelix.Filedrop;

/**
 * Prints the version name of the package.
 */
public class GetVersionCode {

    public static void main(String[] args) {
        // Printed exactly as written. Nothing here reads it from the package.
        String versionName="1.1.8";
        System.out.println(versionName);
    }

}
