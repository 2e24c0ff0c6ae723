/*
 * Builds the queue of candidate users to show to the signed-in user and records that user's likes,
 * passes and super likes in Firebase. Candidates come from GeoFire radius queries over
 * gender-keyed `geo/` nodes and from child listeners on the current user's `pending_likes` and
 * `super_likes` nodes. Every candidate must pass checkUserSuitability before entering
 * pendingUsers, and super likes are pushed to its front. Loading runs in rounds: each query answer
 * reaches onUserResponseReceived, which calls continueLoadingUsers once all expected answers are
 * in. That method widens the radius until enough users are pending or the maximum is reached, then
 * moves them to usersForDisplay and notifies the listener.
 */
package com.alvovia.dropletsdk.Services

import android.util.Log

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener

import com.alvovia.dropletsdk.Configuration
import com.alvovia.dropletsdk.Model.Gender
import com.alvovia.dropletsdk.Model.User
import com.google.android.gms.common.api.ResolvableApiException
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener

/**
 * Registers itself with LocationService only while waiting for a location, through the
 * LocationServiceListener callbacks below.
 */
object UserService: LocationServiceListener {

    init {
        ConnectionService.connected
    }

    /**
     * Receives finishedLoadingUsers, outOfUsers and usersDidReset. While it is null these events
     * are dropped.
     */
    var listener: UserServiceListener? = null

    /**
     * Number of answers the current round waits for: one onGeoQueryReady per query, one per
     * entered key, and one more per query for each radius increase.
     */
    private var expectedUserResponses: Int = 0
    private var responseCount: Int = 0
    /**
     * Set when a round's answers are all in. Cleared before widening and on reset, so
     * continueLoadingUsers can only widen or give up after a full round.
     */
    private var responsesComplete: Boolean = false

    /**
     * True while a load is in progress. Answers and like callbacks drive loading only while this
     * is set.
     */
    private var isLoadingUsers: Boolean = false

    /**
     * Set by passUser and cleared by likeUser, superLikeUser and didRewind, so only a pass that
     * was not followed by another swipe can be rewound.
     */
    var isRewindAvailable = false

    /**
     * Threshold for handing users over without further searching. With 5, six pending users are
     * moved at once, while five or fewer lead to a wider search.
     */
    var defaultPendingUsersNumber = 5

    private var pendingLikesRef: Query? = null
    private var pendingLikesListener: ChildEventListener? = null
    private var superLikesRef: Query? = null
    private var superLikesListener: ChildEventListener? = null

    private val loadedUsers = mutableListOf<User>()
    /**
     * Users that passed every check but are not yet handed to the UI. Entries are unique by uid.
     */
    private var pendingUsers = mutableListOf<User>()
    /**
     * Users handed to the UI, read by index through getUserForDisplayAt.
     */
    var usersForDisplay = mutableListOf<User>()
    /**
     * Uids swiped since the last loadUsers. They are removed from usersForDisplay by
     * processUsersToDiscard.
     */
    var usersToDiscard = mutableListOf<String>()

    private val geoQueries = mutableListOf<GeoQuery>()

    /**
     * GeoFire radius in kilometres. Each increase adds 5.0, capped at UserSettings.maxDistance:
     * with a maximum of 20 the steps are 0.5, 5.5, 10.5, 15.5, 20.
     */
    val defaultSearchRadius = 0.5
    private var searchRadius = defaultSearchRadius

    /**
     * One step of the loading loop. It starts the sources that are missing, then, after a complete
     * round, either hands over users, widens the search or reports that no users are left.
     */
    internal fun continueLoadingUsers(){
        Log.d("DropletDebug", "In Continue Loading Users")
        isLoadingUsers = true
        // A null reference means the listener is not attached yet. If no user is signed in it
        // stays null, and attaching is tried again on the next call.
        if(pendingLikesRef == null){
            addPendingLikesListener()
        }
        if(superLikesRef == null){
            addSuperLikesListener()
        }

        // The first call only starts the geo queries. Their answers re-enter this method through
        // onUserResponseReceived.
        if(geoQueries.size == 0){
            addUsersListener()
        } else {
            if((!havePendingUsers() || pendingUsers.size <= defaultPendingUsersNumber)){

                // While a round is still open nothing happens; the last answer of the round calls
                // back here.
                if(responsesComplete){
                    if(isAtMaxRadius()) {
                        if (havePendingUsers()) {
                            isLoadingUsers = false
                            Log.d("DropletDebug", "Moving pending users to display")
                            moveUsersToDisplay()
                        } else {
                            Log.d("DropletDebug", "Out of users")
                            listener?.outOfUsers()
                        }
                    } else {
                        Log.d("DropletDebug", "increasing search radius")
                        // Cleared first so this branch runs again only after every query has
                        // answered at the new radius.
                        responsesComplete = false
                        increaseSearchRadius()
                    }
                }

            } else {
                // More than defaultPendingUsersNumber users are pending, so they are handed over
                // without waiting for any round.
                isLoadingUsers = false
                moveUsersToDisplay()
            }
        }
    }

    /**
     * Appends in pending order, so super likes placed at the front of pendingUsers lead the new
     * block.
     */
    private fun moveUsersToDisplay(){
        usersForDisplay.addAll(pendingUsers)
        pendingUsers.clear()
        listener?.finishedLoadingUsers()
    }

    /**
     * A filter location is used only when a search location, a device location and the current
     * user's stored location all exist. Otherwise it waits for locationDidChange, which calls back
     * here.
     */
    private fun addUsersListener(){

        var filterLocation = LocationService.searchLocation()
        if(filterLocation != null){
            if(LocationService.currentLocation == null){
                filterLocation = null
            } else {
                val currentUser = AuthService.currentUser
                filterLocation = if(currentUser?.location == null) {
                    null
                } else {
                    filterLocation
                }
            }
        }
        if(filterLocation == null){
            LocationService.addListener(this)
            Log.d("DropletDebug", "In addUsersListener, but need location so requesting")
            LocationService.requestLocation()
        } else {
            Log.d("DropletDebug", "In addUsersListener and now have location!")
            val rawGender = AuthService.currentUser?.gender
            val rawInterestedIn = AuthService.currentUser?.interestedIn
            val gender = Gender.from(rawGender)
            val interestedIn = Gender.from(rawInterestedIn)
            // Loading stops here without any listener callback.
            if(gender == null || interestedIn == null){
                Log.d("DropletDebug", "rawGender or rawInterestedIn null!")
                isLoadingUsers = false
                return
            }
            // Every gender other than male maps to "f".
            val genderString = if(gender == Gender.male){
                "m"
            } else {
                "f"
            }
            // One query per gender the user is interested in, at `geo/<wanted>_<own>`, so a round
            // starts with one or two queries.
            if(interestedIn.contains(Gender.male)){
                setupGeoQuery(ref = FirebaseDatabase.getInstance().getReference("geo/m_" + genderString), filterLocation = filterLocation.location())
            }
            if(interestedIn.contains(Gender.female)){
                setupGeoQuery(ref = FirebaseDatabase.getInstance().getReference("geo/f_" + genderString), filterLocation = filterLocation.location())
            }
        }

    }

    /**
     * Each child key under `pending_likes/<uid>` is taken as another user's uid. Keys that are
     * already pending or on display are skipped, and suitable users are appended to pendingUsers.
     */
    private fun addPendingLikesListener() {
        val uid = AuthService.currentUser?.uid ?: return
        pendingLikesRef = FirebaseDatabase.getInstance().getReference("pending_likes/" + uid)
        pendingLikesRef?.let {
            pendingLikesListener = it.addChildEventListener(object : ChildEventListener {
                override fun onCancelled(p0: DatabaseError) {}

                override fun onChildMoved(p0: DataSnapshot, p1: String?) {}

                override fun onChildChanged(p0: DataSnapshot, p1: String?) {}

                override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                    val userID = dataSnapshot.key ?: return
                    // Reflection builds the configured user type from its first constructor,
                    // passing the uid as the only argument.
                    val user = Configuration.userType.constructors.first().call(userID)

                    var pendingUser = pendingUsers.firstOrNull() { it.uid == user.uid }
                    if(pendingUser != null){
                        return
                    }

                    val displayUser = usersForDisplay.firstOrNull() { it.uid == user.uid }
                    if(displayUser != null){
                        return
                    }

                    checkUserSuitability(user, { suitable ->
                        if(suitable){
                            user.let {
                                addPendingUser(user)
                            }
                            if(isLoadingUsers){
                                continueLoadingUsers()
                            }
                        }
                    })
                }

                override fun onChildRemoved(dataSnapshot: DataSnapshot) { }

            })
        }
    }

    /**
     * Clears the reference too, so continueLoadingUsers attaches the listener again on its next
     * call.
     */
    private fun removePendingLikesListener() {
        pendingLikesListener?.let {
            pendingLikesRef?.removeEventListener(it)
            pendingLikesListener = null
            pendingLikesRef = null
        }
    }

    /**
     * Works like the pending likes listener on `super_likes/<uid>`, except that it marks the user
     * as a super like and moves it to the front of pendingUsers. A user already on display is left
     * where it is.
     */
    private fun addSuperLikesListener() {
        val uid = AuthService.currentUser?.uid ?: return
        superLikesRef = FirebaseDatabase.getInstance().getReference("super_likes/" + uid)
        superLikesRef?.let {
            superLikesListener = it.addChildEventListener(object : ChildEventListener {
                override fun onCancelled(p0: DatabaseError) {}

                override fun onChildMoved(p0: DataSnapshot, p1: String?) { }

                override fun onChildChanged(p0: DataSnapshot, p1: String?) {}

                override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                    val userID = dataSnapshot.key ?: return
                    val user = Configuration.userType.constructors.first().call(userID)
                    checkUserSuitability(user = user, function = { suitable ->
                        if(suitable){
                            user.isSuperlike = true
                            prioritizeUser(user = user)
                            if(isLoadingUsers){
                                continueLoadingUsers()
                            }
                        }
                    })
                }

                override fun onChildRemoved(dataSnapshot: DataSnapshot) {}

            })
        }
    }

    private fun removeSuperLikesListener() {
        superLikesListener?.let {
            superLikesRef?.removeEventListener(it)
            superLikesListener = null
            superLikesRef = null
        }
    }

    /**
     * Drops every geo query and zeroes the counters, so the next continueLoadingUsers starts a new
     * search from scratch.
     */
    private fun removeAllListeners(){
        for(geoQuery in geoQueries){
            geoQuery.removeAllListeners()
        }
        geoQueries.clear()
        expectedUserResponses = 0
        responseCount = 0
        removePendingLikesListener()
        removeSuperLikesListener()
    }

    // Once every expected response has arrived, loading carries on
    @Synchronized
    internal fun onUserResponseReceived(){
        // Answers that arrive while no load is running are neither counted nor acted on.
        if(!isLoadingUsers){
            return
        }
        // Example: one query that finds two keys expects 1 + 1 + 1 = 3 answers. The ready event
        // and the two finished checks bring responseCount to 3 and close the round.
        responseCount++
        if(responseCount < expectedUserResponses){
            return
        } else {
            responsesComplete = true
            responseCount = 0
            expectedUserResponses = 0
            continueLoadingUsers()
        }
    }

    private fun isAtMaxRadius(): Boolean {
        val currentRadius = searchRadius
        if(currentRadius >= UserSettings.maxDistance){
            return true
        }

        return false
    }

    /**
     * After setRadius each query reports ready once more, so one extra answer is expected per
     * query.
     */
    private fun increaseSearchRadius(){
        expectedUserResponses += geoQueries.size
        val currentRadius = searchRadius
        // Example: a radius of 15.5 with a maximum of 20 becomes min(20.5, 20) = 20, and
        // isAtMaxRadius then returns true.
        searchRadius = Math.min(currentRadius + 5.0, UserSettings.maxDistance.toDouble())
        Log.d("DropletDebug", "Increasing search radius, new radius: " + searchRadius)
        for(geoQuery in geoQueries){
            geoQuery.setRadius(searchRadius)
        }
    }

    fun canRewind(): Boolean {
        return isRewindAvailable
    }

    /**
     * Takes the uid off the discard list and deletes the swipe record, so the user can pass the
     * swiped check again. It does nothing if no user is signed in.
     */
    fun didRewind(user: User){
        val uid = AuthService.currentUser?.uid ?: return
        isRewindAvailable = false
        usersToDiscard.remove(user.uid)
        val databasePath = "user_swipes/" + uid + "/" + user.uid
        FirebaseDatabase.getInstance().getReference(databasePath).removeValue()
    }

    /**
     * Returns null for any index outside usersForDisplay.
     */
    fun getUserForDisplayAt(index: Int): User? {
        return usersForDisplay.getOrNull(index)
    }

    /**
     * Looks in usersForDisplay first, then in pendingUsers.
     */
    fun getUserForID(userID: String): User? {
        var user = usersForDisplay?.firstOrNull() { it.uid == userID }
        if(user == null){
            user = pendingUsers?.firstOrNull() { it.uid == userID }
        }
        return user
    }

    fun havePendingUsers(): Boolean {
        return pendingUsers.size > 0
    }

    /**
     * Writes the like, the pending like under the other user and the swipe record in one
     * multi-path update. The uid joins usersToDiscard only if the write succeeds.
     */
    fun likeUser(user: User, completion: ((Error?) -> Unit)?) {
        isRewindAvailable = false

        val currentUser = AuthService.currentUser
        if(currentUser == null) {
            completion?.invoke(Error())
            return
        }
        currentUser?.incrementLikeCount()

        val updates = mapOf("user_likes/" + currentUser?.uid + "/" + user.uid to ServerValue.TIMESTAMP,
                "pending_likes/" + user.uid + "/" + currentUser?.uid to ServerValue.TIMESTAMP,
                "user_swipes/" + currentUser?.uid + "/" + user.uid to ServerValue.TIMESTAMP)
        FirebaseDatabase.getInstance().reference.updateChildren(updates) { error, ref ->
            if(error != null){
                completion?.invoke(Error(error.message))
            } else {
                usersToDiscard.add(user.uid)
                completion?.invoke(null)
            }
        }
    }

    /**
     * While a load is running, the only action is to report outOfUsers once the search has
     * finished at the maximum radius. Otherwise swiped users are pruned and loading resumes.
     */
    fun loadUsers() {
        if(isLoadingUsers){
            if(isAtMaxRadius() && responsesComplete){
                listener?.outOfUsers()
            }
        } else {
            processUsersToDiscard()
            continueLoadingUsers()
        }
    }

    override fun locationAuthorizationChanged() {
        super.locationAuthorizationChanged()
    }

    /**
     * Acts as a one-shot callback: it unregisters itself and starts the queries only if none exist
     * yet.
     */
    override fun locationDidChange() {
        Log.d("DropletDebug", "Location changed inside UserService, so adding user listener!")
        LocationService.removeListener(this)
        if(geoQueries.size == 0){
            addUsersListener()
        }
    }

    /**
     * Ends the load without notifying the listener.
     */
    override fun locationFetchFailed(error: Error) {
        Log.d("DropletDebug", "Location fetch failed, inside UserService!")
        LocationService.removeListener(this)
        isLoadingUsers = false
    }

    override fun needLocationPermission() {
        super.needLocationPermission()
    }

    override fun needLocationRequest(exception: ResolvableApiException) {
        super.needLocationRequest(exception)
    }

    /**
     * The uid joins usersToDiscard before the write, whatever its result. Null values in
     * updateChildren delete the pending like and super like entries at `<user>/<current>`.
     */
    fun passUser(user: User, completion: ((Error?) -> Unit)?){
        val currentUser = AuthService.currentUser
        if(currentUser == null) {
            completion?.invoke(Error())
            return
        }
        usersToDiscard.add(user.uid)
        isRewindAvailable = true

        val updates = mapOf(
                "pending_likes/" + user.uid + "/" + currentUser?.uid to null,
                "super_likes/" + user.uid + "/" + currentUser?.uid to null,
                "user_swipes/" + currentUser?.uid + "/" + user.uid to ServerValue.TIMESTAMP)
        FirebaseDatabase.getInstance().reference.updateChildren(updates) { error, ref ->
            if(error != null){
                completion?.invoke(Error(error.message))
            } else {
                completion?.invoke(null)
            }
        }
    }

    /**
     * Runs from loadUsers, so swiped users stay in usersForDisplay until the next load.
     */
    fun processUsersToDiscard(){
        usersForDisplay.removeAll { usersToDiscard.contains(it.uid) }
        usersToDiscard.clear()
    }

    /**
     * Called through resetUsers as well. The next continueLoadingUsers attaches both listeners
     * again and starts new queries at the default radius.
     */
    fun resetService(){
        // Counters are zeroed and isLoadingUsers and responsesComplete are cleared, so responses
        // from the old queries are not counted.
        removeAllListeners()
        pendingUsers.clear()
        usersForDisplay.clear()
        searchRadius = defaultSearchRadius
        isLoadingUsers = false
        responsesComplete = false
        listener?.usersDidReset()
    }

    fun resetUsers(){
        resetService()
    }

    /**
     * Same as likeUser, but the like is written under `super_likes` for the other user instead of
     * `pending_likes`.
     */
    fun superLikeUser(user: User, completion: ((Error?) -> Unit)?) {
        isRewindAvailable = false

        val currentUser = AuthService.currentUser
        if(currentUser == null) {
            completion?.invoke(Error())
            return
        }
        currentUser?.incrementSuperLikeCount()

        val updates = mapOf("user_likes/" + currentUser?.uid + "/" + user.uid to ServerValue.TIMESTAMP,
                "super_likes/" + user.uid + "/" + currentUser?.uid to ServerValue.TIMESTAMP,
                "user_swipes/" + currentUser?.uid + "/" + user.uid to ServerValue.TIMESTAMP)
        FirebaseDatabase.getInstance().reference.updateChildren(updates) { error, ref ->
            if(error != null){
                completion?.invoke(Error(error.message))
            } else {
                usersToDiscard.add(user.uid)
                completion?.invoke(null)
            }
        }
    }

    /**
     * Loads the whole user and reports true only when setup is complete and there is at least one
     * image. The error argument is always null.
     */
    internal fun userProfileComplete(user: User, function: (Error?, Boolean, User) -> Unit) {
        user.let {
            it.loadUser {
                if(user.userSetupComplete() && user.images.size != 0){
                    function.invoke(null, true, user)
                } else {
                    function.invoke(null, false, user)
                }
            }
        }
    }

    /**
     * A user already on display is left where it is, so it is not shown twice; otherwise any
     * pending copy is replaced by this one at index 0.
     */
    internal fun prioritizeUser(user: User) {
        val displayUser = usersForDisplay.firstOrNull() { it.uid == user.uid }
        if(displayUser != null){
            return
        }
        // Removing any pending copy first keeps uids unique in pendingUsers.
        removePendingUser(user = user)
        pendingUsers.add(0, user)
    }

    private fun removePendingUser(user: User) {
        val index = pendingUsers.indexOfFirst { it.uid == user.uid }
        if(index >= 0){
            pendingUsers.removeAt(index)
        }
    }

    /**
     * Counts the query's ready event before the listener is attached, so an early answer cannot
     * close the round too soon.
     */
    private fun setupGeoQuery(ref: DatabaseReference, filterLocation: GeoLocation) {
        val geoFire = GeoFire(ref)
        val geoQuery: GeoQuery = geoFire.queryAtLocation(filterLocation, searchRadius)
        geoQueries.add(geoQuery)
        expectedUserResponses += 1
        geoQuery.addGeoQueryEventListener(object: GeoQueryEventListener {
            override fun onGeoQueryReady() {
                onUserResponseReceived()
            }

            override fun onKeyEntered(key: String?, location: GeoLocation?) {
                if(key == null){
                    return
                }

                // Each entered key is answered once it has been checked
                expectedUserResponses += 1

                // Keys already pending or on display still send their answer, so the round count
                // stays balanced.
                val user = Configuration.userType.constructors.first().call(key)
                var pendingUser = pendingUsers?.firstOrNull() { it.uid == user.uid }
                if(pendingUser != null){
                    onUserResponseReceived()
                    return
                }

                var displayUser = usersForDisplay?.firstOrNull() { it.uid == user.uid }
                if(displayUser != null){
                    onUserResponseReceived()
                    return
                }

                checkUserSuitability(user = user, function = { suitable ->
                    if(suitable){
                        addPendingUser(user)
                    }
                    onUserResponseReceived()
                })
            }

            override fun onKeyExited(key: String?) {}

            override fun onKeyMoved(key: String?, location: GeoLocation?) { }

            // A failed query answers too, so the round still completes
            override fun onGeoQueryError(error: DatabaseError?) {
                onUserResponseReceived()
            }

        })
    }

    /**
     * The user is rejected if it is the current user or has been swiped already. Otherwise it must
     * pass the filters and have a complete profile. The result arrives asynchronously through the
     * callback.
     */
    private fun checkUserSuitability(user: User, function: (Boolean) -> Unit){
        if(user.uid == AuthService.currentUser?.uid){
            function.invoke(false)
            return
        }

        haveSwipedUser(user = user, swiped = {
            // Already swiped: clear any leftover likes from this user
            val uid = AuthService.currentUser?.uid
            uid?.let {
                // These paths are keyed `<current>/<other>`, the reverse of the ones written by
                // likeUser.
                val updates = mapOf("pending_likes/" + it + "/" + user.uid to null,
                        "super_likes/" + it + "/" + user.uid to null)
                FirebaseDatabase.getInstance().reference.updateChildren(updates)
            }
            function.invoke(false)
        }, notSwiped = {
            userWithinFilters(user = user, function = { error: Error?, valid: Boolean?, u: User ->
                function.invoke(error == null && valid == true)
            })
        })
    }

    /**
     * If no user is signed in, or the read is cancelled, the user is treated as not swiped.
     */
    private fun haveSwipedUser(user: User, swiped: (User) -> Unit, notSwiped: (User) -> Unit){
        val uid = AuthService.currentUser?.uid
        if(uid == null){
            notSwiped.invoke(user)
            return
        }
        FirebaseDatabase.getInstance().getReference("user_swipes/" + uid + "/" + user.uid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        notSwiped.invoke(user)
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        if(snapshot.exists()){
                            swiped.invoke(user)
                        } else {
                            notSwiped.invoke(user)
                        }
                    }
                })
    }

    /**
     * Loads only the filter fields first. The full profile is loaded by userProfileComplete only
     * for users that pass isSuitableFor.
     */
    private fun userWithinFilters(user: User, function: (Error?, Boolean, User) -> Unit){
        val currentUser = AuthService.currentUser
        if(currentUser == null){
            function.invoke(null, false, user)
            return
        }

        user.loadUserFilterParamsOnly {
            if(!user.isSuitableFor(user = currentUser)){
                function.invoke(null, false, user)
            } else {
                userProfileComplete(user, function)
            }
        }
    }

    /**
     * Appends to the end unless a user with the same uid is already pending.
     */
    internal fun addPendingUser(user: User) {
        var existingUser = pendingUsers.firstOrNull { it.uid == user.uid }
        if(existingUser == null) {
            pendingUsers.add(user)
        }
    }

}
