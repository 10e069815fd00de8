package app.model;

import java.util.ArrayList;

/**
 * A test of the course: its definition (paper, marks, duration, solutions) and the result of one
 * attempt (counts, marks, dates, the questions with the answers given). TestAssignment adds the
 * assignment state of a dynamic test. Counts are question counts; marks are marks.
 */
public class TestItem {
    private String userCode;
    private String centerCode;
    private String userCenterCode;
    private String batchCode;
    private String productCode;
    private String productContentCode;
    private String testCode;
    private String testTypeCode;
    private String testTypeName;
    private String testName;
    private String testDirections;
    private String testCategoryCode;
    private String testCategoryId;
    private String assignTestDescription;
    private String difficultyLevel;
    private String paperId;
    private String paperCode;
    private String paperName;
    private String paperQuestionCode;
    private String pqMarks;
    private String instructions;
    private String subjectiveTestHtml;
    private boolean avSolution;
    private boolean textSolution;
    private boolean questionUpdate;
    private int testActualDuration;
    private String testAttemptedDuration;
    private String totalMarks;
    private String totalQuestion;
    private float marksObtained;
    private int skipQuestionCount;
    private int rightAnswerCount;
    private int wrongAnswerCount;
    private float percentage;
    private String attemptedTestDate;
    private String startDate;
    private String endDate;
    private String timeTableId;
    private ArrayList<QuestionDetail> questionList;
    private ArrayList<QuestionDetail> resultQuestionList;
    private boolean pptSolution;
    private float previousMarksObtained;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public void setCenterCode(String centerCode) {
        this.centerCode = centerCode;
    }

    public void setUserCenterCode(String userCenterCode) {
        this.userCenterCode = userCenterCode;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductContentCode() {
        return productContentCode;
    }

    public void setProductContentCode(String productContentCode) {
        this.productContentCode = productContentCode;
    }

    public String getTestCode() {
        return testCode;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public String getTestTypeCode() {
        return testTypeCode;
    }

    public void setTestTypeCode(String testTypeCode) {
        this.testTypeCode = testTypeCode;
    }

    public String getTestTypeName() {
        return testTypeName;
    }

    public void setTestTypeName(String testTypeName) {
        this.testTypeName = testTypeName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestDirections() {
        return testDirections;
    }

    public void setTestDirections(String testDirections) {
        this.testDirections = testDirections;
    }

    public String getTestCategoryCode() {
        return testCategoryCode;
    }

    public void setTestCategoryCode(String testCategoryCode) {
        this.testCategoryCode = testCategoryCode;
    }

    public String getTestCategoryId() {
        return testCategoryId;
    }

    public void setTestCategoryId(String testCategoryId) {
        this.testCategoryId = testCategoryId;
    }

    public String getAssignTestDescription() {
        return assignTestDescription;
    }

    public void setAssignTestDescription(String assignTestDescription) {
        this.assignTestDescription = assignTestDescription;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperCode() {
        return paperCode;
    }

    public void setPaperCode(String paperCode) {
        this.paperCode = paperCode;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getPaperQuestionCode() {
        return paperQuestionCode;
    }

    public void setPaperQuestionCode(String paperQuestionCode) {
        this.paperQuestionCode = paperQuestionCode;
    }

    public String getPqMarks() {
        return pqMarks;
    }

    public void setPqMarks(String pqMarks) {
        this.pqMarks = pqMarks;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getSubjectiveTestHtml() {
        return subjectiveTestHtml;
    }

    public void setSubjectiveTestHtml(String subjectiveTestHtml) {
        this.subjectiveTestHtml = subjectiveTestHtml;
    }

    public boolean isAvSolution() {
        return avSolution;
    }

    public void setAvSolution(boolean avSolution) {
        this.avSolution = avSolution;
    }

    public boolean isTextSolution() {
        return textSolution;
    }

    public void setTextSolution(boolean textSolution) {
        this.textSolution = textSolution;
    }

    public boolean isQuestionUpdate() {
        return questionUpdate;
    }

    public void setQuestionUpdate(boolean questionUpdate) {
        this.questionUpdate = questionUpdate;
    }

    public int getTestActualDuration() {
        return testActualDuration;
    }

    public void setTestActualDuration(int testActualDuration) {
        this.testActualDuration = testActualDuration;
    }

    public String getTestAttemptedDuration() {
        return testAttemptedDuration;
    }

    public void setTestAttemptedDuration(String testAttemptedDuration) {
        this.testAttemptedDuration = testAttemptedDuration;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public String getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(String totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public float getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(float marksObtained) {
        this.marksObtained = marksObtained;
    }

    public int getSkipQuestionCount() {
        return skipQuestionCount;
    }

    public void setSkipQuestionCount(int skipQuestionCount) {
        this.skipQuestionCount = skipQuestionCount;
    }

    public int getRightAnswerCount() {
        return rightAnswerCount;
    }

    public void setRightAnswerCount(int rightAnswerCount) {
        this.rightAnswerCount = rightAnswerCount;
    }

    public int getWrongAnswerCount() {
        return wrongAnswerCount;
    }

    public void setWrongAnswerCount(int wrongAnswerCount) {
        this.wrongAnswerCount = wrongAnswerCount;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public String getAttemptedTestDate() {
        return attemptedTestDate;
    }

    public void setAttemptedTestDate(String attemptedTestDate) {
        this.attemptedTestDate = attemptedTestDate;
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

    public String getTimeTableId() {
        return timeTableId;
    }

    public void setTimeTableId(String timeTableId) {
        this.timeTableId = timeTableId;
    }

    public ArrayList<QuestionDetail> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<QuestionDetail> questionList) {
        this.questionList = questionList;
    }

    public ArrayList<QuestionDetail> getResultQuestionList() {
        return resultQuestionList;
    }

    public void setResultQuestionList(ArrayList<QuestionDetail> resultQuestionList) {
        this.resultQuestionList = resultQuestionList;
    }

    public void setPptSolution(boolean pptSolution) {
        this.pptSolution = pptSolution;
    }

    public void setPreviousMarksObtained(float previousMarksObtained) {
        this.previousMarksObtained = previousMarksObtained;
    }
}
