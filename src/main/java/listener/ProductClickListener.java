package listener;

/**
 * A product row of SubscriptionAdapter was tapped.
 */
public interface ProductClickListener {
    void onProductClick(Object product);
}
