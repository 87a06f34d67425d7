package com.dalvero.map

import kotlinx.serialization.Serializable

/**
 * realFullTank and fuelSupplyLim have no defaults, so decoding input without them throws; every
 * other field falls back to the default shown, e.g. maxADCValue 2500.
 */
@Serializable
data class FixedTankData(
  val tankModel: FuelTankModelType = FuelTankModelType.MODEL_NA,
  val par0: Float = 0f,
  val par1: Float = 0f,
  val par2: Float = 0f,
  val par3: Float = 0f,
  val modelCorrFactor: Float = 1f,
  val minADCValue: Int = 0, //минимальное значение с АЦП для данного бака
  val maxADCValue: Int = 2500, //максимальное значение с АЦП для данного бака
  val fullTank:Int = 1000,
  val realFullTank:Int, //Полный бак без выработки
  val minAlertLim: Int = 7, //Минимальный, выставляемый пользователем, запас топлива при котором он получает оповещение
  val infoAlertLim: Int = 25, //Информационное оповещение при достижении определенного уровня топлива
  val maxAlertLim: Int = 50, //Информационное оповещение при достижении определенного уровня топлива
  val fuelSupplyLim:Int
)
