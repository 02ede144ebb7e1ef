package inc.yukawa.chain.base.core.domain.entity;

import jakarta.persistence.Embeddable;

import java.util.Objects;

/**
 * Reference to a record of any module: module, entity and the record's id. Equal by value, as it
 * serves as a map key and as a filter.
 */
@Embeddable
public class ChainKey {

	private String module;

	private String entity;

	private String id;

	public ChainKey() {
	}

	public ChainKey(String module, String entity, String id) {
		this.module = module;
		this.entity = entity;
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		// All three parts compare with Objects.equals, so two keys with the same null part are
		// equal.
		return (o instanceof ChainKey other) && Objects.equals(module, other.module)
				&& Objects.equals(entity, other.entity) && Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields as equals, so equal keys hash alike.
		return Objects.hash(module, entity, id);
	}

	@Override
	public String toString() {
		// A null part prints as null, e.g. test/file/null.
		return module + "/" + entity + "/" + id;
	}

}
