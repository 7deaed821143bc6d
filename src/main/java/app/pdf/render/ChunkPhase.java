/*
 * Tracks which of three consecutive streams FilePageSource is serving.
 */
package app.pdf.render;

enum ChunkPhase {
  PageStart,
  PageData,
  PageEnd
}
