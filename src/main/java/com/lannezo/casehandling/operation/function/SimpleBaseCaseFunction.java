package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.handler.CaseServiceHandler;
import com.lannezo.casehandling.operation.CaseOperationInfo;
import com.lannezo.exception.ApplicationException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class SimpleBaseCaseFunction<T extends SimpleCaseData> extends BaseCaseFunction implements SimpleFunctionInterface<T> {

	protected TimestampData initiatedByTimestamp;
	protected T processingCaseData;

	/**
	 * Cache of related cases by id, per instance. Replacing it through setProcessingCaseDataCache
	 * lets several functions share one map.
	 */
	private Map<String, T> processingCaseDataCache = new HashMap<String, T>();
	
	public void process(SimpleCaseData simpleCaseData, TimestampData timestampData) throws ApplicationException {
		this.initiatedByTimestamp = timestampData;
		// Unchecked cast. A case of another subtype than T fails only later, where T-specific
		// members are used.
		this.processingCaseData = (T) simpleCaseData;
		
		this.process(this.processingCaseData);
	}
	
	
	public void setCaseOperationInfo(CaseOperationInfo coInfo) {
		this.coInfo = coInfo;
	}


	public void setCaseServiceHandler(CaseServiceHandler caseServiceHandler) {
		this.caseServiceHandler = caseServiceHandler;
	}
	
	protected void updateOrCreateCase(T caseData) {
		// Reference check only. Writing the case being processed is refused, while a separately
		// loaded copy passes.
		if(this.processingCaseData == caseData) {
			throw new RuntimeException("Not allowed to force update the processed casedata");
		}
		
		// ApplicationException is wrapped unchecked because process(T) declares no checked
		// exceptions.
		try {
			caseServiceHandler._updateOrCreateCase(caseData);
		} catch(ApplicationException e) {
			throw new RuntimeException(e);
		}
		
		
	}

	
	
	/**
	 * Method for reading the related case. 
	 * @param caseId
	 */
	public abstract T _getCaseDataAll(String caseId); 

	/**
	 * Method for reading a related case and linking it with the given case in both directions.
	 * @param caseId
	 * @param relatedCaseData the main case data
	 * @return
	 */
	protected T getCaseData(String caseId, T relatedCaseData) {
		// Throws NullPointerException when caseId is null or when process has not yet set
		// processingCaseData.
		if(caseId.equals(processingCaseData.getCaseId())) {
			throw new RuntimeException("Not allowed to re-read the processed casedata");
		}
		// A case already linked to relatedCaseData is reused rather than read again. Both links
		// are added again either way.
		SimpleCaseData tmp = relatedCaseData.getRelatedCase(caseId);
		if(tmp != null) {
			// sub case already loaded as related case
			tmp.addRelatedCase(relatedCaseData);
			relatedCaseData.addRelatedCase(tmp);
			return (T) tmp;
		} 
		// read the sub case.
		T cData = _getCaseDataAll(caseId);
		// Unlike the one-argument getCaseData, this path neither uses nor fills the cache.
		relatedCaseData.addRelatedCase(cData);
		cData.addRelatedCase(relatedCaseData);
		return cData;
	}

	/**
	 * Method for fetching related case data, there is always caching. 
	 * @param caseId
	 * @return
	 */
	protected T getCaseData(String caseId) {
		if(caseId.equals(processingCaseData.getCaseId())) {
			throw new RuntimeException("Not allowed to re-read the processed casedata");
		}
		// A null from _getCaseDataAll is stored as null, so a later call for that id reads it
		// again.
		T caseData = processingCaseDataCache.get(caseId);
		if(caseData==null) {
			caseData = _getCaseDataAll(caseId);
			processingCaseDataCache.put(caseId, caseData);
		}
		return caseData;
	}
	
	
	/**
	 * Method for searching for the data given the key. 
	 * The data are stored as key=value[:key2=value2]. 
	 * Example of data : key1=value1:key2=value2
	 */
	public String getParameter(String key) {
		// Same parsing as BaseCaseOperation.getParameter.
		if(coInfo!=null && coInfo.getParameters()!=null) {
			StringTokenizer st = new StringTokenizer(coInfo.getParameters(),":");
			while(st.hasMoreElements()) {
				String s = (String) st.nextElement();
				if(s.startsWith(key + "=")) {
					return s.substring(key.length()+1);
				}
			}
			return null;
		} else {
			return null;
		}
		
		
	}
	public String getParameter(int index) {
		if(coInfo!=null && coInfo.getParameters()!=null) {
			StringTokenizer st = new StringTokenizer(coInfo.getParameters(),":");
			int count = -1;
			while(st.hasMoreElements()) {
				count++;
				String s = (String) st.nextElement();
				if(count == index && !s.contains("=")) {
					return s;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	
	public void setProcessingCaseDataCache(
			Map<String, T> processingCaseDataCache) {
		this.processingCaseDataCache = processingCaseDataCache;
	}
}
