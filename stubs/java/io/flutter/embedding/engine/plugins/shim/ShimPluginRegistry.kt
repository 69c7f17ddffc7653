// Stand-in for Flutter's plugin registry shim (no plugins run without Flutter's engine).
package io.flutter.embedding.engine.plugins.shim

import io.flutter.embedding.engine.FlutterEngine

/**
 * Lacks registrarFor, which Flutter's shim provides.
 */
class ShimPluginRegistry(val engine: FlutterEngine)
