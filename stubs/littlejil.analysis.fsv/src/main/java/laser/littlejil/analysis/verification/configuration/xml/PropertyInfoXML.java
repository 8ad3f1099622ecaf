/*
 * Stub: stands in for the maker's finite-state verification library; reads and writes a property
 * (or constraint): keys format (PropertyFormat name), file_name and, for PROPEL, property_name.
 */
package laser.littlejil.analysis.verification.configuration.xml;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropertyFormat;
import laser.littlejil.analysis.verification.configuration.QrePropertyInfo;

public class PropertyInfoXML implements XMLTags {
	/** A new property info of the section's format; throws ConfigurationFileException for an unknown one. */
	public static IPropertyInfo load(DialogSettings s) {
		PropertyFormat format;
		try {
			format = PropertyFormat.valueOf(String.valueOf(s.get("format")));
		} catch (IllegalArgumentException e) {
			throw new ConfigurationFileException("Unknown property format: " + s.get("format"));
		}
		IPropertyInfo info;
		if (format == PropertyFormat.PROPEL) {
			PropelPropertyInfo p = new PropelPropertyInfo();
			p.setPropertyName(s.get("property_name"));
			info = p;
		} else if (format == PropertyFormat.QRE)
			info = new QrePropertyInfo();
		else
			info = new PerPropertyInfo();
		info.setFileName(s.get("file_name") == null ? "" : s.get("file_name"));
		return info;
	}

	public static void save(IPropertyInfo info, DialogSettings s) {
		s.put("format", info.getPropertyFormat().name());
		s.put("file_name", info.getFileName());
		if (info instanceof PropelPropertyInfo)
			s.put("property_name", info.getPropertyName());
	}
}
