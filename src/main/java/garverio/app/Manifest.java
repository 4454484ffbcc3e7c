package garverio.app;

/**
 * Holds the custom permission name the app defines.
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name for c2DMessaging.
         */
        public static final String C2D_MESSAGE = "garverio.app.permission.C2D_MESSAGE";
    }
}
