package cn.briletia.core.nebulae.net

import kotlinx.coroutines.CoroutineScope

/**
 * Job body started by [BaseRepository]: runs [block], then drops the job registered under [key].
 */
internal class KeyedJobBlock(
    private val block: suspend () -> Unit,
    private val repository: BaseRepository,
    private val key: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        block()
        repository.mJobMap.remove(key)
    }
}
