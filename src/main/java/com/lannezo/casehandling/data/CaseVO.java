package com.lannezo.casehandling.data;

import java.io.Serializable;

/**
 * Every field starts as an empty string, so getters return null only after a setter was given
 * null.
 */
public class CaseVO implements Serializable{

	/**
	 * Fixed so that serialized instances stay readable while the class keeps a compatible field
	 * set.
	 */
	static final long serialVersionUID = 7648885682373374100L;
	protected String caseId = "";
	protected String parentCaseId = "";
	protected String caseTypeId = "";
	protected String caseTypeName = "";
	/**
	 * Dates below (performDate, startDate, endDate, agreedCaseDate) are stored as plain strings
	 * and are neither parsed nor checked here.
	 */
	protected String iNetwork = "";
	protected String caseName = "";
	protected String cCustomerId = "";
	protected String statusId = "";
	protected String regionId = "";
	protected String districtId = "";
	protected String iInstallationId = "";
	protected String caseInfo = "";
	protected String installerNr = "";
	protected String performDate = "";
	protected String ordererId = "";
	protected String statusName = "";
	protected String caseTypeGroupId = "";
	protected String caseReasonId = "";
	protected String userName = "";
	protected String caseTypeGroupName = "";
	protected String caseTimeConsumption = "";
	protected String performerUnitId = "";
	protected String contactId = "";
	protected String startDate = "";
	protected String endDate = "";
	protected String parentCaseTypeId = "";
	protected String firmContactId = "";
	protected String externalSignature = "";
	protected String sendMailSms = "";
	protected String agreedCaseDate = "";



	public String getCaseId() {
		return caseId;
	}
	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	public String getParentCaseId() {
		return parentCaseId;
	}
	public void setParentCaseId(String parentCaseId) {
		this.parentCaseId = parentCaseId;
	}
	public String getCaseTypeId() {
		return caseTypeId;
	}
	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}
	public String getCaseTypeName() {
		return caseTypeName;
	}
	public void setCaseTypeName(String caseTypeName) {
		this.caseTypeName = caseTypeName;
	}
	/**
	 * Accessor names keep the lowercase letter after get and set. Bean introspection then maps
	 * them to the properties iNetwork, cCustomerId and iInstallationId as written.
	 */
	public String getiNetwork() {
		return iNetwork;
	}
	public void setiNetwork(String iNetwork) {
		this.iNetwork = iNetwork;
	}
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public String getcCustomerId() {
		return cCustomerId;
	}
	public void setcCustomerId(String cCustomerId) {
		this.cCustomerId = cCustomerId;
	}
	public String getStatusId() {
		return statusId;
	}
	/**
	 * statusId and statusName are separate fields, and neither setter updates the other.
	 */
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	public String getDistrictId() {
		return districtId;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	public String getiInstallationId() {
		return iInstallationId;
	}
	public void setiInstallationId(String iInstallationId) {
		this.iInstallationId = iInstallationId;
	}
	public String getCaseInfo() {
		return caseInfo;
	}
	public void setCaseInfo(String caseInfo) {
		this.caseInfo = caseInfo;
	}
	public String getInstallerNr() {
		return installerNr;
	}
	public void setInstallerNr(String installerNr) {
		this.installerNr = installerNr;
	}
	public String getPerformDate() {
		return performDate;
	}
	public void setPerformDate(String performDate) {
		this.performDate = performDate;
	}
	public String getOrdererId() {
		return ordererId;
	}
	public void setOrdererId(String ordererId) {
		this.ordererId = ordererId;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public String getCaseTypeGroupId() {
		return caseTypeGroupId;
	}
	public void setCaseTypeGroupId(String caseTypeGroupId) {
		this.caseTypeGroupId = caseTypeGroupId;
	}
	public String getCaseReasonId() {
		return caseReasonId;
	}
	public void setCaseReasonId(String caseReasonId) {
		this.caseReasonId = caseReasonId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCaseTypeGroupName() {
		return caseTypeGroupName;
	}
	public void setCaseTypeGroupName(String caseTypeGroupName) {
		this.caseTypeGroupName = caseTypeGroupName;
	}
	public String getCaseTimeConsumption() {
		return caseTimeConsumption;
	}
	public void setCaseTimeConsumption(String caseTimeConsumption) {
		this.caseTimeConsumption = caseTimeConsumption;
	}
	public String getPerformerUnitId() {
		return performerUnitId;
	}
	public void setPerformerUnitId(String performerUnitId) {
		this.performerUnitId = performerUnitId;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getParentCaseTypeId() {
		return parentCaseTypeId;
	}
	/**
	 * parentCaseTypeId is held independently of parentCaseId. Setting one leaves the other
	 * unchanged.
	 */
	public void setParentCaseTypeId(String parentCaseTypeId) {
		this.parentCaseTypeId = parentCaseTypeId;
	}
	public String getFirmContactId() {
		return firmContactId;
	}
	public void setFirmContactId(String firmContactId) {
		this.firmContactId = firmContactId;
	}
	public String getExternalSignature() {
		return externalSignature;
	}
	public void setExternalSignature(String externalSignature) {
		this.externalSignature = externalSignature;
	}
	public String getSendMailSms() {
		return sendMailSms;
	}
	public void setSendMailSms(String sendMailSms) {
		this.sendMailSms = sendMailSms;
	}
	public String getAgreedCaseDate() {
		return agreedCaseDate;
	}
	public void setAgreedCaseDate(String agreedCaseDate) {
		this.agreedCaseDate = agreedCaseDate;
	}

}
