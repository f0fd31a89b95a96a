// Stand-in for the androidx data-binding runtime (not served on Maven Central): the component handed to generated bindings.
package androidx.databinding;

public interface DataBindingComponent {
}
