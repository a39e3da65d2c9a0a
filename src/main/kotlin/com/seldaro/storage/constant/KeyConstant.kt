/*
 * Gathers string keys as compile-time constants in a companion object, read as KeyConstant.name
 * without creating an instance. A constant's Kotlin name and its string value often differ. The
 * values also follow no single style: snake_case, PascalCase, camelCase and upper case all appear.
 * Kotlin string equality is case-sensitive, so "ID" and "id" are different keys. Code that needs a
 * key should therefore use the constant rather than retype the string.
 */
package com.seldaro.storage.constant

/**
 * The private constructor means the class can never be instantiated, so only the companion's
 * members are reachable.
 */
class KeyConstant private constructor() {
    companion object {
        const val appStorySeen = "AppStorySeen"
        const val encryptionIV = "EncryptionIV"
        const val encryptionSalt = "EncryptionSalt"
        const val isAccepted = "is_accepted"
        const val loginDetails = "UserLoginDetails"

        const val content = "content"
        const val contentType = "content_type"
        const val allContacts = "AllContacts"
        const val conversationID = "conversation_id"
        /**
         * lastMessageDetails is camelCase, while conversationID beside it is "conversation_id" in
         * snake_case.
         */
        const val lastMessageDetails = "lastMessageDetails"
        const val time = "Time"

        const val sentRequest = "SentRequest"
        const val receivedRequest = "ReceivedRequest"


        const val blockList = "BlockList"
        const val lastSeen = "last_seen"
        const val versionName = "VersionName"
        const val otp = "OTP"
        /**
         * id and mongoId are separate keys, "ID" in upper case and "_id" with a leading
         * underscore, so one cannot stand in for the other.
         */
        const val id = "ID"
        const val mongoId = "_id"
        const val roleType = "role_type"
        const val payload = "Payload"
        const val message = "Message"
        const val messageID = "message_id"

        const val adminUsers = "admin_users"
        const val adminUserProfiles = "AdminUserProfiles"
        const val participants = "participants"
        const val participantsProfiles = "ParticipantProfiles"
        const val groupName = "group_name"
        const val groupDescription = "group_description"
        /**
         * The value is spelled "OwneruserId" exactly, so it equals neither userId's "user_id" nor
         * a differently cased variant.
         */
        const val ownerUserId = "OwneruserId"
        const val employeeUserId = "employee_user_id"
        const val employeeId = "employee_id"
        const val attendanceDate = "attendance_date"
        const val isPresent = "is_present"
        const val userId = "user_id"
        const val selectedBannerBusiness = "selectedBannerBusiness"
        const val myBusiness = "my_business"
        const val selectedStore = "selected_store"
        const val businessId = "business_id"
        /**
         * Adding to_ and from_ in front of business_id gives three distinct keys; toUserId and
         * fromUserId follow the same pattern with user_id.
         */
        const val toBusinessId = "to_business_id"
        const val fromBusinessId = "from_business_id"
        const val businessTypeId = "business_type_id"
        const val business = "Business"

        const val customer = "Customer"
        const val customerName = "CustomerName"
        const val customerId = "customer_id"
        const val customerMobile = "CustomerMobile"


        const val vehicleNumber = "VehicleNumber"

        /**
         * The tax codes are in upper case, while price and product_price below are lower
         * snake_case, so "Igst" or "PRICE" would not compare equal to any of them.
         */
        const val igst = "IGST"
        const val cgst = "CGST"
        const val sgst = "SGST"
        const val vat = "VAT"
        const val cess = "CESS"
        const val tax = "Tax"
        const val mrp = "MRP"
        const val price = "price"
        const val productPrice = "product_price"
        const val pricing = "Pricing"
        const val finalPrice = "final_price"
        const val costPrice = "CostPrice"
        const val saleDate = "SaleDate"
        const val saleTime = "SaleTime"

        const val discount = "Discount"
        const val instantDiscount = "InstantDiscount"
        const val success = "Success"

        const val productId = "product_id"
        const val productName = "ProductName"
        /**
         * product is lower case, while business and customer are capitalised as "Business" and
         * "Customer".
         */
        const val product = "product"
        const val roomId = "ROOM_ID"
        const val mobile = "mobile"
        const val emailId = "email_id"
        const val password = "password"
        const val deviceId = "device_id"
        const val currentDevice = "CurrentDevice"
        const val featureObjectId = "feature_object_id"
        const val countryCode = "country_code"

        const val state = "State"
        const val city = "City"
        const val area = "Area"
        const val landMark = "LandMark"
        const val point = "Point"
        const val location = "location"
        const val coordinates = "coordinates"
        const val latitude = "Latitude"
        const val longitude = "Longitude"
        const val fcmToken = "fcm_token"

        const val created = "Created"
        const val updated = "Updated"
        const val profilePicture = "profile_picture"
        const val friendList = "FriendList"
        const val profile = "Profile"
        const val profiles = "Profiles"
        const val createdAt = "created_at"
        const val updatedAt = "updated_at"
        const val numberOfDays = "NumberOfDays"
        const val creator = "Creator"

        //product
        const val transactions = "Transactions"
        /**
         * This group mixes PascalCase values such as "Sales" and "SalesID" with the lower-case
         * "quantity" and "comment".
         */
        const val sales = "Sales"
        const val orderItems = "OrderItems"
        const val salesId = "SalesID"
        const val quantity = "quantity"
        const val comment = "comment"

        const val to = "to"
        const val notification = "notification"

        /**
         * title is capitalised as "Title", while to, notification and body around it are lower
         * case. No single casing rule covers these keys.
         */
        const val title = "Title"

        const val body = "body"
        const val data = "Data"
        const val imageData = "ImageData"
        const val authorization = "Authorization"

        const val senderId = "SenderID"
        const val receiverId = "ReceiverID"
        const val senderFCM = "SenderFCM"
        const val receiverFCM = "ReceiverFCM"
        const val type = "Type"
        const val isRead = "is_read"
        const val isSent = "is_sent"
        const val isReceived = "is_received"
        const val isUploaded = "is_uploaded"
        const val isDownloaded = "is_downloaded"
        const val isDeleted = "is_deleted"
        const val isTyping = "IsTyping"

        const val invoice = "Invoice"
        const val invoiceId = "invoice_id"

        const val invoiceNumber = "InvoiceNumber"

        const val userCredentials = "user_credentials"
        const val trainerCredentials = "TrainerCredentials"

        const val membershipDetails = "membership_details"
        /**
         * customerBarcode and barcode both hold "bar_code", so they are two names for one key.
         * Editing only one of them would split keys that currently match.
         */
        const val customerBarcode = "bar_code"
        const val barcode = "bar_code"

        const val height = "height"
        const val weight = "weight"

        const val aadhaarNumber = "aadhaar_number"
        const val dateOfBirth = "date_of_birth"
        const val address = "address"
        const val primaryAddress = "PrimaryAddress"
        const val house = "House"

        const val flatNumber = "FlatNumber"
        const val zipCode = "ZipCode"
        const val currentGymId = "current_gym_id"
        /**
         * The Kotlin name drops the gym prefix, but the value is "current_gym_joining_date", in
         * line with currentGymId and lastGymId.
         */
        const val joiningDate = "current_gym_joining_date"
        const val startDate = "StartDate"
        const val endDate = "EndDate"
        const val dueDate = "DueDate"
        const val priority = "Priority"
        const val lastGymId = "last_gym_id"


        const val date = "Date"
        const val gymId = "gym_id"
        const val gstNumber = "gst_number"
        const val workingDays = "working_days"
        const val workingDay = "working_day"

        const val hours = "hours"
        const val panNumber = "pan_number"
        const val uniqueId = "unique_id"
        const val name = "name"
        const val gender = "gender"
        const val status = "status"
        const val statusDescription = "status_description"
        const val imageUrl = "ImageURL"
        const val deeplink = "DeepLink"
        const val image = "image"
        const val model = "model"
        const val mode = "Mode"
        const val description = "description"
        const val manageInventory = "ManageInventory"
        const val taxIncluded = "TaxIncluded"
        const val instruction = "Instruction"
        const val steps = "Steps"
        const val repetition = "Repetition"
        const val category = "Category"
        const val categoryId = "category_id"
        const val subCategoryId = "sub_category_id"
        const val toUserId = "to_user_id"
        const val isGroup = "is_group"
        const val fromUserId = "from_user_id"
        const val friendRequestId = "FriendRequestID"
        const val fromDetails = "fromDetails"
        const val toDetails = "toDetails"
        const val fromUser = "FromUser"
        const val toUser = "ToUser"
        const val language = "Language"
        const val localization = "Localization"
        const val dialCode = "dial_code"

        const val workout = "Workout"
        const val sets = "Sets"
        const val workoutPlan = "WorkoutPlan"
        /**
         * The Kotlin names are singular, but the values are plural: "MusclesSecondary" and
         * "MusclesPrimary".
         */
        const val muscleSecondary = "MusclesSecondary"
        const val musclePrimary = "MusclesPrimary"
        const val equipment = "Equipment"
        const val exercise = "Exercise"
        const val exerciseId = "ExerciseID"
        const val sentTime = "sent_time"
        const val deliveredTime = "delivered_time"
        const val readTime = "read_time"
        /**
         * acceptedTime is PascalCase, while sentTime, deliveredTime and readTime above it are
         * snake_case.
         */
        const val acceptedTime = "AcceptedTime"

        const val search = "search"
        const val dynamicLink = "DynamicLink"

        const val companyId = "CompanyID"
        const val company = "Company"

        const val designation = "Designation"
        const val designationId = "DesignationID"

        const val technologies = "Technologies"
        const val working = "Working"
        const val fromDate = "FromDate"
        const val toDate = "ToDate"

        const val taskDetails = "TaskDetails"
        const val taskId = "TaskID"
        const val taskAttachmentId = "TaskAttachmentID"
        const val fileUrl = "file_url"
        /**
         * lastSyncDate is camelCase, while the order keys after it are PascalCase.
         */
        const val lastSyncDate = "lastSyncDate"
        const val orderId = "OrderID"

        const val orderStatus = "OrderStatus"
        const val orderNumber = "OrderNumber"
        const val orderType = "OrderType"

        /**
         * The three token keys use camelCase, unlike the snake_case keys from userPermissions
         * through useDynamicColor that follow them.
         */
        const val accessToken = "accessToken"
        const val refreshToken = "refreshToken"
        const val tokenExpiresAt = "tokenExpiresAt"
        const val userPermissions = "user_permissions"
        const val guestUserId = "guest_user_id"
        const val themeMode = "theme_mode"
        const val useDynamicColor = "use_dynamic_color"
    }
}
