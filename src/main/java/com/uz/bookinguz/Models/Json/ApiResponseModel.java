/*
 * Binds the generic response's "data" payload to BaseResultModel, whose only field is the result
 * code.
 */
package com.uz.bookinguz.Models.Json;

public class ApiResponseModel extends GenericResponseModel<BaseResultModel> {
}
