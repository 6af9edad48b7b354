/*
 * Fixes GenericResponseModel's type parameter to BaseResultModel, giving Gson a concrete class to
 * deserialize.
 */
package com.uz.bookinguz.Models.Json;

public class BaseResponseList extends GenericResponseModel<BaseResultModel>
{
}
