/*
 * Tests the download helper DLFile, the folder sync of DirUtils and FileUtils.compare against
 * temporary files. The download test serves ten bytes through a custom URL handler whose first
 * connection breaks after four bytes and whose later streams skip at most one byte a call. A
 * correct result therefore needs a resumed download. The sync test works with paths relative to
 * the working directory and checks what is copied, kept and deleted.
 */
package de.lorsavan.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The download and folder sync helpers of de.lorsavan.util.file.
 */
public class DownloadAndSyncTest
{
	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static void write(File file, String text) throws IOException
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void downloadResumesAfterABreakAndReplacesTheTargetOnAnotherFileSystem() throws Exception
	{
		// The test is skipped where no /dev/shm folder exists, as on systems other than Linux.
		assumeTrue(new File("/dev/shm").isDirectory());
		byte[] data = "0123456789".getBytes(StandardCharsets.UTF_8);
		AtomicInteger connections = new AtomicInteger();
		// A handler passed straight to the URL lets the made-up "test" protocol work without
		// registering it.
		URL source = new URL(null, "test:data", new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL url)
			{
				return openConnection(url, Proxy.NO_PROXY);
			}

			@Override
			protected URLConnection openConnection(URL url, Proxy proxy)
			{
				return new URLConnection(url)
				{
					@Override
					public void connect()
					{
					}

					@Override
					public InputStream getInputStream()
					{
						if (connections.getAndIncrement() == 0)
						{
							// the first connection breaks after four bytes
							return new InputStream()
							{
								private int next;

								@Override
								public int read() throws IOException
								{
									// After bytes 0 to 3 every read fails, so the rest must come
									// from a later connection.
									if (next == 4)
									{
										throw new IOException("connection lost");
									}
									return data[next++];
								}
							};
						}
						// the next one skips one byte a call, as a network stream may
						return new ByteArrayInputStream(data)
						{
							@Override
							public synchronized long skip(long n)
							{
								// Resuming at offset 4 therefore needs repeated skip calls until
								// four bytes are passed.
								return super.skip(Math.min(n, 1));
							}
						};
					}
				};
			}
		});
		File folder = Files.createTempDirectory(Paths.get("/dev/shm"), "jdb").toFile();
		try
		{
			File target = new File(folder, "data.txt");
			// The old three-byte content must be replaced entirely, not appended to.
			write(target, "old");
			DLFile download = new DLFile(source, target);
			download.setDelay(0);
			assertTrue(download.download());
			assertEquals("0123456789", read(target));
		}
		finally
		{
			// The folder lies outside the TemporaryFolder, so it is removed here.
			DirUtils.deleteDir(folder);
		}
	}

	@Test
	public void syncWithRelativePathsCopiesOnlyWhatDiffers() throws Exception
	{
		File src = temp.newFolder("src");
		write(new File(src, "a.txt"), "a");
		new File(src, "sub").mkdir();
		write(new File(src, "sub/b.txt"), "b");
		File here = Paths.get("").toAbsolutePath().toFile();
		// Relativizing against the working directory yields paths that only resolve correctly from
		// there.
		File relativeSrc = here.toPath().relativize(src.toPath()).toFile();
		File relativeDst = here.toPath().relativize(temp.getRoot().toPath().resolve("dst")).toFile();

		DirUtils.sync(relativeSrc, relativeDst);
		File dst = new File(temp.getRoot(), "dst");
		assertEquals("a", read(new File(dst, "a.txt")));
		assertEquals("b", read(new File(dst, "sub/b.txt")));

		// An odd modification time on an equal file: if it survives the next sync, the file was
		// not copied again.
		new File(dst, "a.txt").setLastModified(1000);
		write(new File(src, "sub/b.txt"), "B");
		// A file that exists only in the target must be deleted by the sync.
		write(new File(dst, "old.txt"), "old");
		DirUtils.sync(relativeSrc, relativeDst);
		assertEquals("an equal file is not copied again", 1000, new File(dst, "a.txt").lastModified());
		assertEquals("B", read(new File(dst, "sub/b.txt")));
		assertFalse(new File(dst, "old.txt").exists());
	}

	@Test
	public void filesThatCannotBeReadAreNotEqual() throws Exception
	{
		File folder = temp.newFolder("folder");
		File file = temp.newFile("file");
		// The file is given as many zero bytes as the folder reports as its length, so comparing
		// sizes alone cannot tell them apart.
		Files.write(file.toPath(), new byte[(int) folder.length()]);
		assertFalse(FileUtils.compare(folder, file));
	}
}
