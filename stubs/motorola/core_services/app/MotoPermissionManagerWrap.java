// Stand-in for the device platform's vendor permission manager wrapper.
package motorola.core_services.app;

public final class MotoPermissionManagerWrap {

    public static boolean isPrcProduct() {
        return false;
    }
}
