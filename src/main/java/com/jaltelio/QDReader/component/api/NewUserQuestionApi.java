package com.jaltelio.QDReader.component.api;

/**
 * The new-user question forms under the name the question screen uses; they live in
 * CallbackFormApi.
 */
public class NewUserQuestionApi extends CallbackFormApi {
}
