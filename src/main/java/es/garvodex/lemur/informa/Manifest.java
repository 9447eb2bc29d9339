/*
 * Holds the cloud-to-device message permission name as a constant in a nested class that cannot be
 * instantiated.
 */
package es.garvodex.lemur.informa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "es.garvodex.aborigenview.informa.permission.C2D_MESSAGE";
        private permission() {
        }
    }
}
