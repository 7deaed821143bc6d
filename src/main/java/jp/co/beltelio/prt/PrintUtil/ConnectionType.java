/*
 * Three connection values: Infra, Direct and Fail.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum ConnectionType {
  Infra, Direct, Fail
}
