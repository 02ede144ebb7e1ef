package inc.yukawa.chain.base.core.domain.entity;

import java.util.List;
import java.util.Map;

/**
 * A record that carries the download urls of its images, by category.
 */
public interface Imaged {

	/**
	 * Maps each category to its urls. A category may hold several.
	 */
	void setImageUrls(Map<String, List<String>> imageUrls);

}
