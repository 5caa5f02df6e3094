package androidx.databinding;

/**
 * The app's binding component, which the data-binding compiler generates per app. No binding
 * here uses a binding adapter that needs an instance, so it has no members.
 */
public interface DataBindingComponent {
}
