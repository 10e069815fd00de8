/*
 * Keeps a HashMap from each key to the node the base map built for it, so findNode is one hash
 * lookup; put and remove keep that index alongside the base map's nodes.
 */
package app.collections;

import java.util.HashMap;
import java.util.Map;

public class SimpleMap<K, V> extends BaseMap<K, V> {
    private HashMap<K, Node<K, V>> mHashMap = new HashMap<>();

    public boolean contains(K key) {
        return mHashMap.containsKey(key);
    }

    @Override
    protected Node<K, V> findNode(K key) {
        return mHashMap.get(key);
    }

    @Override
    public V put(K key, V value) {
        Node<K, V> n = findNode(key);
        // A key already present keeps its old value, and that value is returned.
        if(n != null) return n.value;
        mHashMap.put(key, addNode(key, value));
        return null;
    }

    @Override
    public V remove(K key) {
        V prev = super.remove(key);

        mHashMap.remove(key);
        return prev;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if(this.contains(key))
            return mHashMap.get(key).linked;
        return null;
    }
}
