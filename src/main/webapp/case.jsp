<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
	<title>Errand</title>
</head>
<body>
	<h1>Errand</h1>

	<c:if test="${not empty errorMessage}">
		<p id="error" style="color: red"><c:out value="${errorMessage}"/></p>
	</c:if>

	<form action="case.do" method="get">
		<input type="hidden" name="method" value="getCase">
		<label>Errand id <input name="caseId"></label>
		<input type="submit" value="Open">
	</form>

	<form action="case.do" method="post">
		<input type="hidden" name="method" value="updateOrCreateCase">
		<input type="hidden" name="caseId" value="<c:out value='${caseData.caseId}'/>">
		<table>
			<tr><td>Errand id</td><td id="caseId"><c:out value="${caseData.caseId}"/></td></tr>
			<tr><td>Status</td><td id="status"><c:out value="${caseData.status}"/></td></tr>
			<tr><td>Case type</td><td><input name="caseTypeId" value="<c:out value='${empty caseData.caseTypeId ? 1 : caseData.caseTypeId}'/>"></td></tr>
			<tr><td>Name</td><td><input name="caseName" value="<c:out value='${caseData.caseName}'/>"></td></tr>
			<tr><td>Info</td><td><textarea name="caseInfo"><c:out value="${caseData.caseInfo}"/></textarea></td></tr>
			<tr><td>Customer</td><td><input name="cCustomerId" value="<c:out value='${caseData.cCustomerId}'/>"></td></tr>
			<tr><td>Contact</td><td><input name="contactId" value="<c:out value='${caseData.contactId}'/>"></td></tr>
			<tr><td>Region</td><td><input name="regionId" value="<c:out value='${caseData.regionId}'/>"></td></tr>
			<tr><td>District</td><td><input name="districtId" value="<c:out value='${caseData.districtId}'/>"></td></tr>
			<tr><td>Perform date</td><td><input name="performDate" value="<c:out value='${caseData.performDate}'/>"></td></tr>
			<tr><td>Start date</td><td><input name="startDate" value="<c:out value='${caseData.startDate}'/>"></td></tr>
			<tr><td>End date</td><td><input name="endDate" value="<c:out value='${caseData.endDate}'/>"></td></tr>
			<tr><td>Agreed date</td><td><input name="agreedCaseDate" value="<c:out value='${caseData.agreedCaseDate}'/>"></td></tr>
		</table>
		<input type="submit" value="Save">
	</form>

	<h2>Timestamps</h2>
	<table id="timestamps">
		<tr><th>Timestamp</th><th>Date</th><th>Signature</th><th>Comment</th></tr>
		<c:forEach var="timestamp" items="${timestamps}">
			<tr>
				<td><c:out value="${timestamp.header}"/></td>
				<td><c:out value="${timestamp.timestampDate}"/></td>
				<td><c:out value="${timestamp.timestampSignature}"/></td>
				<td><c:out value="${timestamp.comment}"/></td>
			</tr>
		</c:forEach>
	</table>
</body>
</html>
