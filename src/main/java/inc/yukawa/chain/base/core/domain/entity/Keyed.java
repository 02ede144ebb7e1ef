package inc.yukawa.chain.base.core.domain.entity;

/**
 * A record that has a key.
 */
public interface Keyed<K> {

	/**
	 * File and Image answer their generated id, which is null until the record is stored.
	 */
	K key();

}
