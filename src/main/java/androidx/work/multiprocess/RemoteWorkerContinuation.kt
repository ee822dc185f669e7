/*
 * Runs the worker's remote job as a resumable suspend step and settles the worker's future with a
 * returned WorkResult or with any failure. invoke builds a fresh copy bound to the given
 * continuation and starts it. invokeSuspend takes the label 0 branch on first entry and the label
 * 1 branch when resumed after doRemoteWork suspended.
 */
package androidx.work.multiprocess

import app.encoding.ResultHelper
import coroutine.Resumable
import coroutinebase.SuspendBlock
import functions.BinaryFunction
import futures.SettableResult
import scope.TaskScope
import suspension.SuspendMarker
import work.WorkResult

/**
 * Выполняет удалённую работу и завершает future воркера результатом или ошибкой.
 */
class RemoteWorkerContinuation(@JvmField val worker: RemoteCoroutineWorker, value: Resumable) :
    SuspendBlock(2, value), BinaryFunction {
    /**
     * 0 before the first call and 1 once doRemoteWork has been started; any other value is
     * rejected on resume.
     */
    @JvmField
    var label: Int = 0

    /**
     * Only the continuation argument is kept by create; the scope argument is cast but not stored.
     */
    override fun invoke(any: Any?, p1: Any?): Any? = (create(
        p1 as Resumable,
        any as TaskScope
    ) as RemoteWorkerContinuation).invokeSuspend(Unit)

    override fun create(value: Resumable, completion: Any?): Resumable = RemoteWorkerContinuation(worker, value)

    override fun invokeSuspend(result: Any?): Any? {
        val future: SettableResult = worker.future
        val coroutine_suspended = SuspendMarker.COROUTINE_SUSPENDED
        var outcome: Any? = result

        if (label == 0) {
            ResultHelper.throwIfFailure(outcome)
            try {
                // Set before the call so that, if doRemoteWork suspends, the later resume enters
                // the label 1 branch.
                label = 1
                outcome = worker.doRemoteWork()
                if (outcome === coroutine_suspended) {
                    return coroutine_suspended
                }
            } catch (throwable: Throwable) {
                future.setException(throwable)
                return Unit
            }
        } else {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            try {
                ResultHelper.throwIfFailure(outcome)
            } catch (throwable: Throwable) {
                future.setException(throwable)
                return Unit
            }
        }

        try {
            // A result that is not a WorkResult fails the cast and is reported through
            // setException.
            future.set(outcome as WorkResult)
        } catch (throwable: Throwable) {
            future.setException(throwable)
        }
        return Unit
    }
}
