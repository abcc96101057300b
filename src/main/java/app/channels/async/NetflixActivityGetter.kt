package app.channels.async

import com.example.unitv.activities.NetflixActivity

class NetflixActivityGetter(
    private val activity: NetflixActivity,
    private val index: Int
) : () -> Any {
    override fun invoke(): Any {
        // Index 0 and 1 pick i and d; any other index falls through to a.
        return when (index) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
