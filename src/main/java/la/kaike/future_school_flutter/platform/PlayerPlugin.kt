/*
 * Connects a Flutter method channel named "kkl/player" to native video players made by a player
 * factory. Flutter first calls createPlayer to get an integer id, then sends that id with each
 * later call; the plugin finds the player in its map and replies through the result. Textures from
 * Flutter's texture registry are kept in a second map by id, so setVideoSurface can wrap one in a
 * Surface, or it can use a platform view instead. Each player's callback sends its events back
 * over the same channel, tagged with the player id. onAttachedToEngine must run before any call,
 * and detaching releases every stored player and texture.
 */
package la.kaike.future_school_flutter.platform

import android.os.Looper
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import com.valvotro.player.base.Player
import com.valvotro.player.base.PlayerError
import com.valvotro.player.base.PlayerFactory
import com.valvotro.player.callback.PlayCallback
import com.valvotro.player.core.source.HlsMediaSource
import com.valvotro.player.core.source.MediaSource
import com.valvotro.player.core.source.UriMediaSource
import com.valvotro.player.exo.ExoPlayerFactory
import com.valvotro.player.exo.source.AssetMediaSource
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import java.util.concurrent.atomic.AtomicInteger

class PlayerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
	/**
	 * Set on attach and cleared on detach; while it is null, createPlayer replies -1 instead of an
	 * id.
	 */
	private var playerFactory: PlayerFactory? = null
	private var channel: MethodChannel? = null
	/**
	 * incrementAndGet makes the first id 1, and ids are never handed out twice, so -1 can never be
	 * mistaken for a real player.
	 */
	private val counter = AtomicInteger()
	/**
	 * Keyed by the id given to Flutter; entries are removed only by releasePlayer or on detach.
	 */
	private val players = mutableMapOf<Int, Player>()
	private val playCallbacks = mutableMapOf<Int, PlayCallback>()
	/**
	 * createTexture asserts this is non-null, so it throws if called before attach;
	 * setVideoSurface uses it to look up platform views.
	 */
	private var binding: FlutterPlugin.FlutterPluginBinding? = null
	/**
	 * Keyed by registry id as a Long; Flutter sends ids as Int, so lookups convert with toLong.
	 */
	private val textures = mutableMapOf<Long, TextureRegistry.SurfaceTextureEntry>()

	private fun createPlayer(call: Map<String, *>?, result: MethodChannel.Result) {
		// The player starts with a placeholder asset source on the main looper; real media comes
		// later through prepare. Two successful calls return ids 1 and 2.
		val player: Player? = playerFactory?.createPlayer(AssetMediaSource(""), Looper.getMainLooper())
		if (player != null) {
			val playerId = counter.incrementAndGet()
			players[playerId] = player
			val playCallback = PlayCallbackImpl(playerId)
			playCallbacks[playerId] = playCallback
			player.callback = playCallback
			result.success(playerId)
		} else {
			result.success(-1)
		}
	}

	/**
	 * A missing, non-Int or unknown playerId replies error "10000" and skips block; on success the
	 * block itself must reply to result.
	 */
	private fun ensurePlayerExists(
		call: Map<String, *>?,
		result: MethodChannel.Result,
		block: (player: Player) -> Unit
	) {
		val playerId = call?.get("playerId") as? Int
		val player = playerId?.let { players[it] }
		if (player != null) {
			block(player)
		} else {
			result.error(
				"10000",
				"Can not find player",
				null
			)
		}
	}

	/**
	 * The returned id is the value that destroyTexture expects as textureId, and that
	 * setVideoSurface expects as surfaceId when isTexture is true.
	 */
	private fun createTexture(call: Map<String, *>?, result: MethodChannel.Result) {
		val surfaceTextureEntry = binding!!.textureRegistry.createSurfaceTexture()
		if (surfaceTextureEntry != null) {
			textures[surfaceTextureEntry.id()] = surfaceTextureEntry
			result.success(surfaceTextureEntry.id())
		} else {
			result.error("-1", null, null)
		}
	}

	private fun destroyTexture(call: Map<String, *>?, result: MethodChannel.Result) {
		val textureId = call?.get("textureId") as? Int
		val surfaceTextureEntry = textureId?.let { textures[it.toLong()] }
		// Both the id and the entry must be present; the entry leaves the map before it is
		// released, so no later lookup returns a released entry.
		if (textureId != null && surfaceTextureEntry != null) {
			textures.remove(textureId.toLong())
			surfaceTextureEntry.release()
			result.success(null)
		} else {
			result.error("-1", null, null)
		}
	}

	private fun setVideoSurface(call: Map<String, *>?, result: MethodChannel.Result) {
		// surfaceId is a texture id when isTexture is true, and otherwise a platform view id; a
		// missing surfaceId ends in the "Surface not found" error.
		ensurePlayerExists(call, result) { player: Player ->
			val surfaceId = call?.get("surfaceId") as? Int
			val isTexture = (call?.get("isTexture") as? Boolean) ?: false
			val surface = when {
				surfaceId == null -> null
				isTexture -> {
					val surfaceTextureEntry =
						textures[surfaceId.toLong()]
							?: return@ensurePlayerExists result.error(
								"10001",
								"Surface not found",
								null
							)
					// A new Surface wraps the texture's SurfaceTexture on each call.
					Surface(surfaceTextureEntry.surfaceTexture())
				}
				else -> binding?.flutterEngine?.platformViewsController?.getPlatformViewById(surfaceId)
			}
			if (null == surface) {
				return@ensurePlayerExists result.error("10001", "Surface not found", null)
			} else {
				// Surfaces go to setVideoSurface with fixed size arguments 100 and 100; texture
				// and surface views go to their own setters; any other view type replies with its
				// class in the error.
				when (surface) {
					is Surface? -> {
						player.setVideoSurface(surface, 100, 100)
						result.success(null)
					}
					is TextureView -> {
						player.setVideoTextureView(surface)
						result.success(null)
					}
					is SurfaceView -> {
						player.setVideoSurfaceView(surface)
						result.success(null)
					}
					else -> {
						result.error(
							"10001",
							"Surface type not supported: ${surface.javaClass}",
							null
						)
					}
				}
			}
		}
	}

	private fun setPlayWhenReady(call: Map<String, *>?, result: MethodChannel.Result) {
		// Only a Boolean is accepted; a value of another type counts as missing and gets error
		// "10002".
		ensurePlayerExists(call, result) { player: Player ->
			val playWhenReady = call?.get("playWhenReady") as? Boolean
			if (playWhenReady != null) {
				player.playWhenReady = playWhenReady
				result.success(null)
			} else {
				result.error("10002", "Missing argument: playWhenReady", null)
			}
		}
	}

	private fun setReportPositionHint(call: Map<String, *>?, result: MethodChannel.Result) {
		ensurePlayerExists(call, result) { player: Player ->
			val reportPositionHint = call?.get("reportPositionHint") as? Boolean
			if (reportPositionHint != null) {
				player.reportPositionHint = reportPositionHint
				result.success(null)
			} else {
				result.error("10002", "Missing argument: reportPositionHint", null)
			}
		}
	}

	private fun preparePlayer(call: Map<String, *>?, result: MethodChannel.Result) {
		// For "UrlMediaSource", an extension of "m3u8" from getFileExtension gives an HLS source
		// and any other extension a plain URI source; a missing url, a null extension, or any
		// other mediaType uses MediaSourceDefaults.get().
		ensurePlayerExists(call, result) { player: Player ->
			val mediaSource: MediaSource =
				if (call?.get("mediaType") == "UrlMediaSource") {
					val url = call["url"] as? String
					url?.let {
						FileExtensionKt.getFileExtension(it)?.let {
							if (it == "m3u8") {
								HlsMediaSource(url)
							} else {
								UriMediaSource(url)
							}
						}
					} ?: MediaSourceDefaults.get()
				} else {
					// other media types fall back to the default source
					MediaSourceDefaults.get()
				}
			// A startPosition that is absent or not an Int becomes 0.
			val startPosition = call?.get("startPosition") as? Int
			player.prepare(mediaSource, startPosition ?: 0)
			result.success(null)
		}
	}

	private fun seek(call: Map<String, *>?, result: MethodChannel.Result) {
		ensurePlayerExists(call, result) { player: Player ->
			val position = call?.get("position") as? Int
			if (position != null) {
				player.seek(position)
				result.success(null)
			} else {
				result.error("10002", "Missing argument: position", null)
			}
		}
	}

	private fun stop(call: Map<String, *>?, result: MethodChannel.Result) {
		ensurePlayerExists(call, result) { player: Player ->
			player.stop()
			result.success(null)
		}
	}

	private fun recover(call: Map<String, *>?, result: MethodChannel.Result) {
		// Flutter's "recover" is carried out as replay on the player.
		ensurePlayerExists(call, result) { player: Player ->
			player.replay()
			result.success(null)
		}
	}

	private fun reset(call: Map<String, *>?, result: MethodChannel.Result) {
		ensurePlayerExists(call, result) { player: Player ->
			player.reset()
			result.success(null)
		}
	}

	private fun releasePlayer(call: Map<String, *>?, result: MethodChannel.Result) {
		// The result is answered inside the block, then the id is removed whether or not a player
		// existed, so any later call with this id gets error "10000".
		ensurePlayerExists(call, result) { player: Player ->
			player.release()
			result.success(null)
		}
		val playerId = call?.get("playerId") as? Int
		if (playerId != null) {
			players.remove(playerId)
		}
	}

	override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		this.binding = binding
		binding.platformViewRegistry
			.registerViewFactory("VideoSurface", VideoSurfaceFactory())
		playerFactory = ExoPlayerFactory(binding.applicationContext)
		channel = MethodChannel(binding.binaryMessenger, "kkl/player").also {
			it.setMethodCallHandler(this)
		}
	}

	/**
	 * Every player and texture is released before the references are dropped; with channel null,
	 * callbacks that still arrive send nothing.
	 */
	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		// ensure player released
		players.forEach { (_: Int, player: Player) ->
			player.release()
		}
		textures.forEach { (_: Long, surfaceTextureEntry: TextureRegistry.SurfaceTextureEntry) ->
			surfaceTextureEntry.release()
		}
		players.clear()
		this.binding = null
		playerFactory = null
		channel = null
	}

	override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
		// Arguments that are not a map become null, so every handler that reads playerId replies
		// "Can not find player".
		val arguments = call.arguments as? Map<String, *>
		when (call.method) {
			"prepare" -> preparePlayer(arguments, result)
			"setPlayWhenReady" -> setPlayWhenReady(arguments, result)
			"seek" -> seek(arguments, result)
			"stop" -> stop(arguments, result)
			"reset" -> reset(arguments, result)
			"setVideoSurface" -> setVideoSurface(arguments, result)
			"createTexture" -> createTexture(arguments, result)
			"recover" -> recover(arguments, result)
			"release" -> releasePlayer(arguments, result)
			"createPlayer" -> createPlayer(arguments, result)
			"setReportPositionHint" -> setReportPositionHint(arguments, result)
			"destroyTexture" -> destroyTexture(arguments, result)
		}
	}

	companion object {}

	/**
	 * Each instance is bound to one player id and adds it to every event map so Flutter can route
	 * the event; through channel?., events sent after detach are dropped.
	 */
	private inner class PlayCallbackImpl(private val playerId: Int) : PlayCallback {
		override fun onRenderFirstFrame() {
			channel?.invokeMethod(
				"onRenderFirstFrame", mapOf(
					"playerId" to playerId
				)
			)
		}

		/**
		 * The msec value is sent under the key "position".
		 */
		override fun onPositionChanged(msec: Int) {
			channel?.invokeMethod(
				"onPositionChanged", mapOf(
					"position" to msec,
					"playerId" to playerId
				)
			)
		}

		override fun onBufferChanged(percent: Int) {
			// buffer progress is not forwarded to Flutter
		}

		override fun onVideoSizeChanged(width: Int, height: Int) {
			channel?.invokeMethod(
				"onVideoSizeChanged", mapOf(
					"width" to width,
					"height" to height,
					"playerId" to playerId
				)
			)
		}

		override fun onStateChanged(playerState: Int, playWhenReady: Boolean) {
			channel?.invokeMethod(
				"onStateChanged", mapOf(
					"state" to playerState,
					"playWhenReady" to playWhenReady,
					"playerId" to playerId
				)
			)
		}

		override fun onError(error: PlayerError) {
			channel?.invokeMethod(
				"onError", mapOf(
					"code" to error.code,
					"message" to error.message,
					"playerId" to playerId
				)
			)
		}

		override fun onSeekableChanged(seekable: Boolean) {
			channel?.invokeMethod(
				"onSeekableChanged", mapOf(
					"seekable" to seekable,
					"playerId" to playerId
				)
			)
		}

		override fun onSeekComplete() {
			channel?.invokeMethod(
				"onSeekComplete", mapOf(
					"playerId" to playerId
				)
			)
		}

		override fun onDurationChanged(msec: Int) {
			// The msec value is sent under the key "duration".
			channel?.invokeMethod(
				"onDurationChanged", mapOf(
					"duration" to msec,
					"playerId" to playerId
				)
			)
		}

		override fun onVolumeChanged(volume: Int) {
			channel?.invokeMethod(
				"onVolumeChanged", mapOf(
					"volume" to volume,
					"playerId" to playerId
				)
			)
		}
	}
}
