/*
 * Exposes File records over HTTP. The two upload endpoints feed a File description and a multipart
 * body into FileService.saveFile. The two download endpoints turn a filter into a binary response.
 * Each GET or parameter form only gathers request values into the objects the other form takes and
 * then calls it, so headers, status codes and content-type handling live in one place. Downloads
 * go through FileService.download, which pages at two records to reject ambiguous filters and
 * requests the body when fetchBody is unset.
 */
package inc.yukawa.chain.base.media;

import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.media.File;
import inc.yukawa.chain.base.core.domain.media.FileFilter;
import inc.yukawa.chain.base.rest.ctrl.RepoAspectRest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * Controller for operations on media files.
 */
@Tag(name = "File")
@RestController
@RequestMapping(path = "/file", produces = { "application/json", "text/xml" })
@Validated
public class FileRest extends RepoAspectRest<Integer, File, FileFilter> {

	private static final Logger LOG = LoggerFactory.getLogger(FileRest.class);

	// One Tika instance is reused to guess a content type when a stored record has no mime.
	private final Tika tika = new Tika();

	public FileRest(FileService aspect) {
		super(aspect);
	}

	@PostMapping(value = "/upload", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@Operation(summary = "upload", description = "Upload a new file and associated metadata")
	public Mono<File> upload(@RequestPart(value = "file", required = false) File file,
			@RequestPart("body") Mono<FilePart> body) {
		// The log shows the part as received, so a missing part logs as null before the empty File
		// replaces it.
		LOG.info("[{}] upload for: {}", this.getClass().getSimpleName(), file);
		if (file == null) {
			file = new File();
		}
		// The cast holds because the constructor only accepts a FileService as the aspect.
		return ((FileService) aspect).saveFile(file, body);
	}

	@PostMapping(value = "/uploadFile", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@Operation(summary = "uploadFile", description = "Upload a new file and associated metadata")
	public Mono<File> uploadFile(@RequestParam(value = "fileName", required = false) String fileName,
			@RequestParam(value = "shortName", required = false) String shortName,
			@RequestParam(value = "description", required = false) String description,
			@RequestParam(value = "category", required = false) String category,
			@RequestParam(value = "position", required = false) Integer position,
			@RequestParam(value = "relatedEntity", required = false) String relatedEntity,
			@RequestParam(value = "relatedModule", required = false) String relatedModule,
			@RequestParam(value = "relatedId", required = false) String relatedId,
			@RequestPart("body") Mono<FilePart> body) {
		File file = new File();
		file.setInfo(new Info(fileName, shortName, description));
		file.setCategory(category);
		file.setPosition(position);
		// A ChainKey is created even when all three related parameters are absent, which leaves
		// its fields null.
		file.setRelated(new ChainKey());
		file.getRelated().setEntity(relatedEntity);
		file.getRelated().setModule(relatedModule);
		file.getRelated().setId(relatedId);
		// Goes through upload, where saveFile fills a null info name and a null mime from the
		// uploaded part.
		return upload(file, body);
	}

	@PostMapping(value = "/download", produces = MediaType.ALL_VALUE)
	@Operation(summary = "download")
	public Mono<ResponseEntity<Resource>> download(@RequestBody FileFilter filter) {
		LOG.info("[{}] download for: {}", this.getClass().getSimpleName(), filter);
		return ((FileService) aspect).download(filter).<ResponseEntity<Resource>>map(file -> {
			// A matching record without body bytes yields 204, while no matching record at all
			// yields 404 through switchIfEmpty below.
			if ((file.getBody() == null) || (file.getBody().getData() == null)) {
				return ResponseEntity.<Resource>noContent().build();
			} else {
				// The name falls back to the id as text, so a record with id 42 and no info name
				// downloads as 42.
				String fileName = Optional.ofNullable(file.getInfo()).map(Info::getName).orElse("" + file.getFileId());
				String mime = file.getMime();
				if (mime == null) {
					// Detection uses both the bytes and the file name, and it runs only when the
					// record carries no mime of its own.
					mime = tika.detect(file.getBody().getData(), fileName);
				}
				MediaType mediaType = MediaType.parseMediaType(mime);
				// Passing UTF-8 lets the header carry non-ASCII file names in encoded form.
				ContentDisposition disposition = ContentDisposition.attachment()
						.filename(fileName, StandardCharsets.UTF_8).build();
				return ResponseEntity.<Resource>ok().header(HttpHeaders.CONTENT_DISPOSITION, disposition.toString())
						.header("X-Content-Type-Options", "nosniff")
						.contentType(mediaType).body(new ByteArrayResource(file.getBody().getData()));
			}
		}).switchIfEmpty(Mono.just(ResponseEntity.notFound().build()));
	}

	@GetMapping(value = "/download", produces = MediaType.ALL_VALUE)
	@Operation(summary = "download")
	public Mono<ResponseEntity<Resource>> download(
			@RequestParam(value = "fileId", required = false) Integer fileId,
			@RequestParam(value = "relatedModule", required = false) String relatedModule,
			@RequestParam(value = "relatedEntity", required = false) String relatedEntity,
			@RequestParam(value = "relatedId", required = false) String relatedId,
			@RequestParam(value = "category", required = false) String category,
			@RequestParam(value = "position", required = false) Integer position) {
		FileFilter f = new FileFilter();
		f.setFileId(fileId);
		// The related key is set only when at least one of its parts is given, so a fileId-only
		// request adds no related conditions in FileReadDao.
		if ((relatedModule != null) || (relatedEntity != null) || (relatedId != null)) {
			f.setRelated(new ChainKey(relatedModule, relatedEntity, relatedId));
		}
		f.setCategory(category);
		f.setPosition(position);
		// fetchBody is left null here, so FileService.download switches it to true and the body is
		// loaded.
		return download(f);
	}

}
