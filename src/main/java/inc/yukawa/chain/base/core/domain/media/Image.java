/*
 * Image entity sharing the MediaBase fields, with a generated integer key and four one-to-one
 * bodies, one per ImageSize. All four are lazy, cascaded with ALL and kept out of JSON, so they
 * are stored and removed with the Image but never serialized. Each field is typed ImageBody yet
 * mapped to a concrete Thumb entity through targetEntity. The getters pass each body through
 * loaded, so a body that was not fetched reads as null instead of a proxy; the setters store
 * whatever they get.
 */
package inc.yukawa.chain.base.core.domain.media;

import inc.yukawa.chain.base.core.domain.entity.Keyed;
import inc.yukawa.chain.base.media.domain.ThumbDefault;
import inc.yukawa.chain.base.media.domain.ThumbLarge;
import inc.yukawa.chain.base.media.domain.ThumbMedium;
import inc.yukawa.chain.base.media.domain.ThumbSmall;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;

import org.hibernate.Hibernate;

/**
 * A stored image. Its four sizes are bodies of their own, keyed by the same imageId; the getters
 * answer null for a size that was not loaded.
 */
@Entity
public class Image extends MediaBase implements Keyed<Integer> {

	/**
	 * IDENTITY lets the database assign the key on insert, so a new Image has a null imageId until
	 * it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer imageId;

	/**
	 * targetEntity is needed because ImageBody is only a mapped superclass, and an association
	 * cannot target one.
	 */
	@JsonIgnore
	@OneToOne(targetEntity = ThumbDefault.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody image;

	@JsonIgnore
	@OneToOne(targetEntity = ThumbLarge.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody thumbnailLarge;

	@JsonIgnore
	@OneToOne(targetEntity = ThumbMedium.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody thumbnailMedium;

	@JsonIgnore
	@OneToOne(targetEntity = ThumbSmall.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private ImageBody thumbnailSmall;

	@Override
	public Integer key() {
		return imageId;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public ImageBody getImage() {
		return loaded(image);
	}

	public void setImage(ImageBody image) {
		this.image = image;
	}

	public ImageBody getThumbnailLarge() {
		return loaded(thumbnailLarge);
	}

	public void setThumbnailLarge(ImageBody thumbnailLarge) {
		this.thumbnailLarge = thumbnailLarge;
	}

	public ImageBody getThumbnailMedium() {
		return loaded(thumbnailMedium);
	}

	public void setThumbnailMedium(ImageBody thumbnailMedium) {
		this.thumbnailMedium = thumbnailMedium;
	}

	public ImageBody getThumbnailSmall() {
		return loaded(thumbnailSmall);
	}

	public void setThumbnailSmall(ImageBody thumbnailSmall) {
		this.thumbnailSmall = thumbnailSmall;
	}

	/**
	 * Hibernate.isInitialized is false only for a proxy that was not fetched; a null field or a
	 * fetched body comes back unchanged.
	 */
	private static ImageBody loaded(ImageBody body) {
		return Hibernate.isInitialized(body) ? body : null;
	}

}
