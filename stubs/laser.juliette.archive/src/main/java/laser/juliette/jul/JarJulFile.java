// Stub: stands in for the maker's process archive library (laser.juliette.jul); a small
// replacement written from what the analysis plug-in uses.
package laser.juliette.jul;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;
import laser.lj.ast.structure.Module;

/**
 * A .jul process file: a zip (jar) archive whose entries ending in .ljx are the modules (other
 * entries, such as a manifest, are ignored). All modules are read when the file is opened.
 */
public class JarJulFile implements JulFile {
	private final List<Module> modules_ = new ArrayList<Module>();

	/**
	 * @throws IOException if the file is missing or not a zip archive, holds no .ljx entry, or one
	 *         of its modules cannot be read
	 */
	public JarJulFile(File file) throws IOException {
		PersistentStoreInterface store = FactoryFactory.createPersistentStoreInterface();
		ZipFile zip = new ZipFile(file);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().endsWith(".ljx"))
					continue;
				InputStream in = zip.getInputStream(entry);
				try {
					modules_.add(store.retrieve(in, file.getName() + "!" + entry.getName()));
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
		if (modules_.isEmpty())
			throw new IOException(file + " holds no .ljx module");
	}

	@Override
	public List<Module> getPath() {
		return modules_;
	}
}
