/*
 * Converts upload requests to and from JSON with Gson.
 */
@file:JvmName("MediaUploadRequestKt")

package ru.selranex.backgroundphotoupload.domain.entity

import com.google.gson.Gson

internal fun requestToJson(request: IMediaUploadRequest): String = Gson().toJson(request)
/**
 * Reading always builds a MediaUploadRequest, whatever implementation was written.
 */
internal fun requestFromJson(json: String): IMediaUploadRequest = Gson().fromJson(json, MediaUploadRequest::class.java)
