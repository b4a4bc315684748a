/*
 * Contract for entries a StoredList can create, place using matches, and serialise to and from
 * record bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Storable {
    Storable newInstance();
    
    boolean matches(final Storable other);
    
    void write(final DataOutputStream out);
    
    void read(final DataInputStream in) throws IOException;
}
