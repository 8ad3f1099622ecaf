/*
 * Caches one ProcessContentProvider per process info in a static map keyed by the info's equals
 * and hashCode, so equal infos share a single derived provider.
 */
package laser.littlejil.analysis.ui.model;

import java.util.HashMap;
import java.util.Map;

import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;

public class ProcessContentProviderFactory {
	private static Map<IProcessInfo, ProcessContentProvider> store_ = 
			new HashMap<IProcessInfo, ProcessContentProvider>();
	
	/**
	 * On a miss, derives a new provider with the overload matching the info's type. An info of any
	 * other type is cached without being derived.
	 */
	public static ProcessContentProvider get(IProcessInfo processInfo) {
		ProcessContentProvider provider = store_.get(processInfo);
		if(provider != null)
			return provider;
		provider = new ProcessContentProvider();
		if(processInfo instanceof LJProcessFileInfo)
			provider.deriveFrom((LJProcessFileInfo)processInfo);
		else if(processInfo instanceof LJProcessProjectInfoUnresolved)
			provider.deriveFrom((LJProcessProjectInfoUnresolved)processInfo);
		store_.put(processInfo, provider);
		return provider;
	}
}
