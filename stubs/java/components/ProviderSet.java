// Stand-in for firebase-components' LazySet (package-private there): values once resolved, providers before.
package components;

import java.util.Set;

public class ProviderSet {
    public Set values;
    public Set pending;
}
