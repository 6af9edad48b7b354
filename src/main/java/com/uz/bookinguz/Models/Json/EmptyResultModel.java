/*
 * Result payload adding nothing to BaseResultModel, so Gson fills only result_code.
 */
package com.uz.bookinguz.Models.Json;

public class EmptyResultModel extends BaseResultModel {
}
