/*
 * Bundles the four optional view event observers. Instances are made only through the nested
 * Builder, whose setters fill one config object and return the builder for chaining.
 */
package app.inspector;

public class ViewListenerConfig {

    public static ViewListenerConfig create(Builder bd) {

        // A null builder gives a null config rather than an empty one.
        return bd == null ? null : bd.build();
    }


    public ViewEventListeners.ItemClickObserver itemClickListener;
    public ViewEventListeners.LongClickObserver longClickListener;
    public ViewEventListeners.KeyObserver keyListener;
    public ViewEventListeners.TouchObserver touchListener;

    private ViewListenerConfig() {
    }

    public static class Builder {
        /**
         * build returns this same object every time, so setter calls made after build also change
         * configs that were already handed out.
         */
        private ViewListenerConfig config = new ViewListenerConfig();

        public Builder() {

        }

        public Builder setItemClickListener(final ViewEventListeners.ItemClickObserver l) {
            config.itemClickListener = l;
            return this;
        }

        public Builder setLongClickListener(final ViewEventListeners.LongClickObserver l) {
            config.longClickListener = l;
            return this;
        }

        public Builder setKeyListener(final ViewEventListeners.KeyObserver l) {
            config.keyListener = l;
            return this;
        }

        public Builder setTouchListener(final ViewEventListeners.TouchObserver l) {
            config.touchListener = l;
            return this;
        }

        /**
         * Package-private, so code outside the package gets a config only through
         * ViewListenerConfig.create.
         */
        ViewListenerConfig build() {
            return config;
        }

    }


}
