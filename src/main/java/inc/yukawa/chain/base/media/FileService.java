package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.core.domain.media.FileBody;
import inc.yukawa.chain.base.core.domain.media.FileFilter;
import inc.yukawa.chain.base.core.filter.Pager;
import inc.yukawa.chain.base.hibernate.repo.JpaRepo;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;

import org.springframework.http.codec.multipart.FilePart;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

import reactor.core.publisher.Mono;

/**
 * Aspect for CRUD operations on media files.
 */
@Service
@Validated
public class FileService extends InterceptedRepoAspect<Integer, File, FileFilter> {

	private final UploadService uploadService;

	public FileService(JpaRepo<Integer, File, FileFilter> repo, UploadService uploadService) {
		super(repo);
		this.uploadService = uploadService;
	}

	/**
	 * The upload becomes a tuple of bytes, name and mime. Once it is read, the first put yields
	 * the persisted record whose fileId keys the body, so a failed upload stores nothing.
	 * Caller-given name and mime win over values from the upload. The second put stores the
	 * body, and the reload returns the stored state.
	 */
	public Mono<File> saveFile(File file, Mono<FilePart> fileBody) {
		return fileBody.flatMap(uploadService::toBody)
				.zipWhen(tuple -> put(file), (tuple, f) -> {
					f.setBody(new FileBody(f.getFileId(), tuple.getT1()));
					f.setSize((long) tuple.getT1().length);
					if (f.getInfo() == null) {
						f.setInfo(new Info());
					}
					if (f.getInfo().getName() == null) {
						f.getInfo().setName(tuple.getT2());
					}
					if (f.getMime() == null) {
						f.setMime(tuple.getT3());
					}
					return f;
				})
				.flatMap(this::put)
				.flatMap(f -> load(f.key()));
	}
	
	public Mono<File> download(FileFilter filter) {
		// page size 2 lets an ambiguous filter be detected by singleOrEmpty
		filter.setPager(new Pager(2));
		// Only null defaults to true. An explicit false is kept and yields a record without its
		// body.
		if (filter.getFetchBody() == null) {
			filter.setFetchBody(true);
		}
		// singleOrEmpty fails on a second element, which becomes IllegalArgumentException. Any
		// pager the caller set is overwritten above.
		return find(filter).singleOrEmpty()
				.onErrorMap(IndexOutOfBoundsException.class, e -> new IllegalArgumentException("ambiguous filter, more than one file record matches"));
	}

}
