package com.synolor.eisenhower

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

// UTC 자정 기준 millis와 로컬 자정 기준 millis를 섞지 않기 위한 변환 유틸.

fun LocalDate.startMillis(zone: ZoneId = ZoneId.systemDefault()): Long =
    atStartOfDay(zone).toInstant().toEpochMilli()

/**
 * Reads the millis as an instant in the given zone, so the same value can fall on different dates
 * in different zones. It is the inverse of startMillis.
 */
fun Long.toLocalDate(zone: ZoneId = ZoneId.systemDefault()): LocalDate =
    Instant.ofEpochMilli(this).atZone(zone).toLocalDate()

// UTC 자정 millis → 해당 날짜의 로컬 자정
fun utcMillisToLocalStart(utcMillis: Long, zone: ZoneId = ZoneId.systemDefault()): Long =
    Instant.ofEpochMilli(utcMillis).atZone(ZoneId.of("UTC")).toLocalDate().startMillis(zone)

// 로컬 자정 → 해당 날짜의 UTC 자정
fun localStartToUtcMillis(localMillis: Long, zone: ZoneId = ZoneId.systemDefault()): Long =
    localMillis.toLocalDate(zone).atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
